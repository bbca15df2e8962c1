package com.dalrivio.veflow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.MediaObject;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.caption.CaptionItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalrivio.veflow.bean.ProjectDraft;
import com.dalrivio.veflow.bean.data.CollageInfo;
import com.dalrivio.veflow.bean.data.StickerInfo;
import com.dalrivio.veflow.bean.data.SubtitleInfo;
import com.dalrivio.veflow.bean.type.AnimType;
import com.dalrivio.veflow.bean.type.MaskType;
import com.dalrivio.veflow.cache.CachePathManager;
import com.dalrivio.veflow.db.entity.Draft;
import com.dalrivio.veflow.entry.FlowSdkInit;
import com.dalrivio.veflow.ui.activity.CropActivity;
import com.dalrivio.veflow.ui.activity.HomeActivity;
import com.dalrivio.veflow.ui.activity.PictureFlowActivity;
import com.dalrivio.veflow.ui.fragment.home.ExampleFragment;
import com.dalrivio.veflow.viewmodel.FlowViewModel;
import com.dalrivio.veflow.viewmodel.HomeViewModel;
import com.rensavex.psimage.App;
import com.rensavex.psimage.R;
import com.rensavex.psimage.StartScreenshot;
import com.rensavex.psimage.activity.MainActivity;
import com.rensavex.psimage.config.PeConfigProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import kotlin.io.ByteStreamsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import standin.StandInServer;

/**
 * Home's 转场: album, crop, then the flow editor, laid out on the screen, which leaves its loading once a frame is drawn;
 * there, the 蒙版 and 天空 lists, the caption's box, 文字模板, 样式, 气泡, 花字 and 动画, the stickers; and the flow's
 * own home's 示例.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FlowEditorScreenTest {

    @BeforeClass
    public static void host() throws Exception {
        StartScreenshot.hostSetUp();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void assertOnScreen(Activity screen, int id) {
        View view = screen.findViewById(id);
        Rect shown = new Rect();
        assertTrue(screen.getResources().getResourceEntryName(id) + " is not shown", view.getGlobalVisibleRect(shown));
        Rect display = new Rect(0, 0, 720, 1280);
        assertTrue(shown + " off " + display, display.contains(shown) && view.getHeight() > 0
                && shown.height() == view.getHeight());
    }

    /** Home's 转场 with a picture of its own, through the crop, to the flow editor past its loading. */
    private static PictureFlowActivity fromHome() throws Exception {
        App app = App.getContext();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File picture = new File(app.getCacheDir(), "flow.png");
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(home);
        home.findViewById(R.id.btn_flow).performClick();
        ShadowLooper.idleMainLooper();
        pickInAlbum(home, picture);

        Intent cropIntent = shadow.getNextStartedActivityForResult().intent;
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        ShadowLooper.idleMainLooper();
        assertOnScreen(crop, R.id.btnExport);
        assertOnScreen(crop, R.id.rlVideo);
        crop.findViewById(R.id.btnExport).performClick();
        waitFor(crop::isFinishing);
        shadow.receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        Intent flowIntent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(PictureFlowActivity.class.getName(), flowIntent.getComponent().getClassName());
        PictureFlowActivity flow = Robolectric.buildActivity(PictureFlowActivity.class, flowIntent).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        return flow;
    }

    /** Answers the album the screen has just opened with the picture. */
    private static void pickInAlbum(Activity screen, File picture) {
        Intent album = shadowOf(screen).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture.getPath());
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("media_list", paths));
    }

    /** Taps the item of a material list once the list holds it. */
    @SuppressWarnings("unchecked")
    private static void tap(Activity screen, int list, int item) throws InterruptedException {
        waitFor(() -> {
            RecyclerView rv = screen.findViewById(list);
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() > item;
        });
        RecyclerView rv = screen.findViewById(list);
        BaseQuickAdapter<Object, ?> adapter = (BaseQuickAdapter<Object, ?>) rv.getAdapter();
        adapter.getOnItemClickListener().onItemClick(adapter, rv, item);
    }

    @Test
    public void theEditorFromHomeIsOnScreenAndLeavesItsLoadingAtTheFirstFrame() throws Exception {
        PictureFlowActivity flow = fromHome();
        assertOnScreen(flow, R.id.mainMenu);
        assertOnScreen(flow, R.id.videoView);
        assertOnScreen(flow, R.id.btnExport);
        assertFalse(flow.isFinishing());
    }

    /** 画中画's 蒙版: the server's shapes are listed after 无; each picked one masks the picture in the draft, 无 unmasks it. */
    @Test
    public void masksPickedInTurnLandInTheDraftAndNoneRemovesIt() throws Exception {
        PictureFlowActivity flow = fromHome();
        ProjectDraft draft = new ViewModelProvider(flow).get(FlowViewModel.class).getDraft();
        flow.onMenu(flow.findViewById(R.id.menuPip));
        ShadowLooper.idleMainLooper();
        flow.findViewById(R.id.btnAdd).performClick();
        pickInAlbum(flow, new File(App.getContext().getCacheDir(), "flow.png"));
        waitFor(() -> draft.getCollageList().size() == 1);
        CollageInfo collage = draft.getCollageList().get(0);
        flow.findViewById(R.id.btnMask).performClick();
        tap(flow, R.id.rvMask, 7);   // 无 and the seven shapes
        for (int item : new int[]{1, 5}) {   // 线性, then 五角星
            MaskType type = item == 1 ? MaskType.LINE : MaskType.STAR;
            tap(flow, R.id.rvMask, item);
            waitFor(() -> collage.getMaskInfo() != null && collage.getMaskInfo().getType() == type
                    && collage.getMediaObject().getMaskObject() != null);
        }
        tap(flow, R.id.rvMask, 0);
        waitFor(() -> collage.getMediaObject().getMaskObject() == null);
    }

    /** 天空 with the server's one sky category: 无 (first in the list) removes the sky picked before; 关闭 saves the draft without it. */
    @Test
    public void noneInTheSkyListRemovesTheSkyAndTheDraftClosesWithoutIt() throws Exception {
        PictureFlowActivity flow = fromHome();
        ProjectDraft draft = new ViewModelProvider(flow).get(FlowViewModel.class).getDraft();
        flow.onMenu(flow.findViewById(R.id.menuReplace));
        tap(flow, R.id.rvCategory, 1);
        waitFor(() -> draft.getMediaInfo().getSkyInfo() != null);
        tap(flow, R.id.rvCategory, 0);
        waitFor(() -> draft.getMediaInfo().getSkyInfo() == null);
        flow.onBackPressed();   // leaves the menu
        flow.findViewById(R.id.btnClose).performClick();
        waitFor(flow::isFinishing);

        long id = draft.getDraft().getId();
        Draft stored = BuildersKt.runBlocking(Dispatchers.getIO(), (s, c) -> FlowSdkInit.INSTANCE.queryDraft(id));
        ProjectDraft reopened = new ProjectDraft(stored);
        BuildersKt.runBlocking(Dispatchers.getIO(), (s, c) -> reopened.recoverDraftJson(c));
        assertNull(reopened.getMediaInfo().getSkyInfo());
    }

    /** The caption menu that 字幕 opens on a new caption, its text typed. */
    private static SubtitleInfo typedCaption(PictureFlowActivity flow, ProjectDraft draft) throws Exception {
        flow.onMenu(flow.findViewById(R.id.menuSubtitle));
        ShadowLooper.idleMainLooper();
        ((EditText) flow.findViewById(R.id.editInput)).setText("Hello");
        waitFor(() -> draft.getSubtitleList().size() == 1);
        return draft.getSubtitleList().get(0);
    }

    private static void assertOnPicture(RectF box) {
        assertTrue(box + " is not on the picture", box.width() > 0 && box.height() > 0 && new RectF(0, 0, 1, 1).contains(box));
    }

    /** 文字模板's first template and 字幕's new caption (the default style) each get a box on the picture. */
    @Test
    public void aTextTemplateAndANewCaptionSitOnThePicture() throws Exception {
        PictureFlowActivity flow = fromHome();
        ProjectDraft draft = new ViewModelProvider(flow).get(FlowViewModel.class).getDraft();
        flow.onMenu(flow.findViewById(R.id.menuSubtitleTemplate));
        ShadowLooper.idleMainLooper();
        flow.getSupportFragmentManager().findFragmentById(R.id.fragmentMenu).requireView().findViewById(R.id.btnAdd).performClick();
        tap(flow, R.id.rvCategory, 0);
        waitFor(() -> draft.getSubtitleTemplateList().size() == 1
                && !draft.getSubtitleTemplateList().get(0).getCaptionExtObject().getShowRectF().isEmpty());
        assertOnPicture(draft.getSubtitleTemplateList().get(0).getCaptionExtObject().getShowRectF());
        View menu = flow.findViewById(R.id.fragmentMenu);
        for (int i = 0; i < 3 && menu.getVisibility() == View.VISIBLE; i++) {   // the keyboard, the list, the menu
            flow.onBackPressed();
            ShadowLooper.idleMainLooper();
        }

        assertOnPicture(typedCaption(flow, draft).getCaptionExtObject().getShowRectF());
    }

    /** 字幕's 样式: a picked preset (the fourth: orange, black outline, bold) styles the caption's text. */
    @Test
    public void aPresetPickedInStyleStylesTheCaption() throws Exception {
        PictureFlowActivity flow = fromHome();
        ProjectDraft draft = new ViewModelProvider(flow).get(FlowViewModel.class).getDraft();
        CaptionItem text = typedCaption(flow, draft).getCaptionExtObject().getCaptionItem();
        flow.findViewById(R.id.btnStyle).performClick();
        tap(flow, R.id.rvPreset, 3);
        waitFor(() -> text.getTextColor() == Color.rgb(255, 140, 0));
        assertTrue(text.isOutline() && text.isBold());
        assertEquals(Color.BLACK, text.getOutlineColor());
        assertEquals(0.3f, text.getOutlineWidth(), 0.001f);
    }

    /** 字幕's 气泡 lists the server's two bubbles; the picked one's frame picture becomes the caption's background. */
    @Test
    public void aBubblePickedForACaptionGivesItTheBubblesFrame() throws Exception {
        PictureFlowActivity flow = fromHome();
        SubtitleInfo caption = typedCaption(flow, new ViewModelProvider(flow).get(FlowViewModel.class).getDraft());
        flow.findViewById(R.id.btnBubble).performClick();
        tap(flow, R.id.rvCategory, 1);   // Red, Green
        waitFor(() -> caption.getCaptionExtObject().getFrameArray().size() == 1
                && caption.getCaptionExtObject().getFrameArray().valueAt(0).pic.endsWith("/bubble_green0.png"));
        assertTrue(new File(caption.getCaptionExtObject().getFrameArray().valueAt(0).pic).isFile());
    }

    /** 字幕's 动画 lists the server's 入场, 出场 and 循环 animations; the picked one lands in the caption's animations. */
    @Test
    public void anAnimationPickedForACaptionLandsInItsAnimations() throws Exception {
        PictureFlowActivity flow = fromHome();
        SubtitleInfo caption = typedCaption(flow, new ViewModelProvider(flow).get(FlowViewModel.class).getDraft());
        flow.findViewById(R.id.btnAnim).performClick();
        tap(flow, R.id.rvCategory, 2);   // 无, In 1, In 2
        waitFor(() -> caption.getAnim(AnimType.TYPE_IN) != null);
        assertEquals("3112", caption.getAnim(AnimType.TYPE_IN).getNetworkData().getId());
    }

    /**
     * 贴纸's add lists the server's two sticker packages; the picked one lands in the draft with a size and its
     * picture, then its 动画: the picked animation lands in the sticker's animations.
     */
    @Test
    public void aPickedStickerDrawsAndItsAnimationLandsInItsAnimations() throws Exception {
        PictureFlowActivity flow = fromHome();
        ProjectDraft draft = new ViewModelProvider(flow).get(FlowViewModel.class).getDraft();
        flow.onMenu(flow.findViewById(R.id.menuSticker));
        ShadowLooper.idleMainLooper();
        flow.findViewById(R.id.btnAdd).performClick();
        tap(flow, R.id.rvCategory, 1);   // the triangle, after the circle
        waitFor(() -> draft.getStickerList().size() == 1);
        StickerInfo sticker = draft.getStickerList().get(0);
        assertTrue(sticker.getShowRectF().width() > 0 && sticker.getShowRectF().height() > 0);
        Bitmap picture = BitmapFactory.decodeFile(sticker.getCaptionList().get(0).getPath());
        assertEquals(80, picture.getWidth());
        assertEquals(64, picture.getHeight());
        flow.findViewById(R.id.btnAnim).performClick();
        ShadowLooper.idleMainLooper();   // the animations replace the sticker list
        tap(flow, R.id.rvCategory, 2);   // 无, In 1, In 2
        waitFor(() -> sticker.getAnim(AnimType.TYPE_IN) != null);
        assertEquals("3142", sticker.getAnim(AnimType.TYPE_IN).getNetworkData().getId());
    }

    /**
     * The flow's own home, as its entry FlowSdkInit.homeContracts opens it (the app's screens open it nowhere):
     * 示例 lists the server's two examples; the tapped one is unpacked into a draft that the flow editor opens.
     */
    @Test
    public void anExampleTappedInTheFlowHomeOpensInTheEditorAsADraft() throws Exception {
        App app = App.getContext();
        app.initSdk();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        FlowSdkInit.INSTANCE.setFlowConfig(new PeConfigProvider().createFlowConfig());
        Intent homeIntent = FlowSdkInit.INSTANCE.getHomeContracts().createIntent(app, null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            for (Fragment page : home.getSupportFragmentManager().getFragments()) {
                if (page instanceof ExampleFragment && page.getView() != null) list[0] = page.getView().findViewById(R.id.rvDraft);
            }
            return list[0] != null && list[0].getAdapter().getItemCount() == 2;
        });
        RecyclerView rv = list[0];
        // With drafts saved, the home starts on 草稿; the user taps 示例 once the drafts have decided the tab.
        waitFor(() -> new ViewModelProvider(home).get(HomeViewModel.class).getDraftList().getValue() != null);
        home.findViewById(R.id.btnExample).performClick();
        ShadowLooper.idleMainLooper();
        @SuppressWarnings("unchecked")
        BaseQuickAdapter<Object, ?> adapter = (BaseQuickAdapter<Object, ?>) rv.getAdapter();
        adapter.getOnItemClickListener().onItemClick(adapter, rv, 1);
        waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);

        Intent flowIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        PictureFlowActivity flow = Robolectric.buildActivity(PictureFlowActivity.class, flowIntent).setup().get();
        FlowViewModel model = new ViewModelProvider(flow).get(FlowViewModel.class);
        waitFor(() -> "示例 2".equals(model.getDraft().getDraft().getName()));
        MediaObject picture = model.getDraft().getMediaInfo().getMediaObject();
        assertEquals(120, picture.getWidth());   // the example's own picture
        assertEquals(160, picture.getHeight());
    }

    /** The editor's 字幕: the menu opens on a new caption, whose text is typed; then its 花字 tab (无 and the server's flowers). */
    private static CaptionItem captionWithFlowers(PictureFlowActivity flow) throws Exception {
        SubtitleInfo caption = typedCaption(flow, new ViewModelProvider(flow).get(FlowViewModel.class).getDraft());
        flow.findViewById(R.id.btnFlower).performClick();
        ShadowLooper.idleMainLooper();
        return caption.getCaptionExtObject().getCaptionAll().get(0);
    }

    /** 字幕's 花字: a picked flower (a package, unpacked and read as its config.json) gives the caption its effect. */
    @Test
    public void aFlowerPickedForTheCaptionGivesItTheFlowersEffect() throws Exception {
        PictureFlowActivity flow = fromHome();
        CaptionItem caption = captionWithFlowers(flow);
        tap(flow, R.id.rvFlower, 2);   // 无, 金色, 玫红
        waitFor(() -> caption.getEffectConfig() != null);
        assertTrue(caption.getEffectConfig(), caption.getEffectConfig().contains("\"textColor\": \"#FFE91E63\""));
    }

    /** A flower whose downloaded package was cut short: the download's catch shows the unzip's error, no effect is set. */
    @Test
    public void aFlowerPackageCutShortShowsItsErrorAndSetsNoEffect() throws Exception {
        PictureFlowActivity flow = fromHome();
        String url = StandInServer.shared().url() + "files/flow/flower_gold.zip";
        byte[] whole;
        try (InputStream in = new URL(url).openStream()) {
            whole = ByteStreamsKt.readBytes(in);
        }
        FileUtils.deleteAll(CachePathManager.INSTANCE.getFlowerPath(url));
        File cut = new File(CachePathManager.INSTANCE.getDownloadPath(url));
        cut.getParentFile().mkdirs();
        Files.write(cut.toPath(), Arrays.copyOf(whole, whole.length / 2));
        CaptionItem caption = captionWithFlowers(flow);
        tap(flow, R.id.rvFlower, 1);   // 金色
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("java.io.EOFException"));
        assertNull(caption.getEffectConfig());
    }
}

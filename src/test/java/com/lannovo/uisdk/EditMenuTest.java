/*
 * Robolectric tests for the general editor reached from the home screen. They drive its main menu,
 * the picture, text and sticker menus, the position, opacity and text style panels, the sticker
 * page, and the filter and adjust panels. Each test reaches the editor as a user would: a 160 by
 * 120 blue picture, a home tool button, an album result carrying media_list, then the editor
 * intent that home starts. Panels are looked up in the child fragment container after idling the
 * looper. Changes are checked through the editor's image info and, by reflection, through the
 * virtual image's captions, overlays and scene holder. Lists served by the server are awaited with
 * a waitFor that fails the test on timeout.
 */
package com.lannovo.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.PEImageObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionItem;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.utils.internal.SourceHolder;
import com.lannovo.uisdk.bean.model.StickerInfo;
import com.lannovo.uisdk.fragment.FilterConfigFragment;
import com.lannovo.uisdk.fragment.RectAdjustFragment;
import com.lannovo.uisdk.fragment.StickerFragment;
import com.lannovo.uisdk.fragment.SubtitleFragment;
import com.lannovo.uisdk.fragment.WatermarkFragment;
import com.lannovo.uisdk.fragment.filter.FilterFragmentLookup;
import com.lannovo.uisdk.fragment.main.child.PipMenuFragment;
import com.lannovo.uisdk.fragment.main.child.StickerMenuFragment;
import com.lannovo.uisdk.fragment.main.child.SubMenuFragment;
import com.lannovo.uisdk.ui.home.EditActivity;
import com.rensavex.psimage.App;
import com.rensavex.psimage.activity.MainActivity;
import com.rensavex.psimage.StartScreenshot;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;


/** The general edit (home's 修图): its main menu, the text and sticker menus, the text panel and the sticker page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditMenuTest {

    /** The stickers and their files come from the material server, fetched over http as on a device. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once, before the first test opens the home screen.
        StartScreenshot.hostSetUp();
    }

    /** Home's 修图, a picture picked in the album, the editor it opens. */
    private static EditActivity openFromHome() throws Exception {
        return openFromHome(com.rensavex.psimage.R.id.btn_photo_edit);
    }

    /** Home's tool button, a picture picked in the album, the editor it opens. */
    private static EditActivity openFromHome(int tool) throws Exception {
        // Rewrites menu.png in the cache on every call, so each editor opens on a fresh blue 160
        // by 120 picture.
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File picked = new File(App.getContext().getCacheDir(), "menu.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the SDK on this server: a test class run earlier in this JVM may have set it up on the default address
        App.getContext().initSdk();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets home finish its start-up work before its button is tapped.
        ShadowLooper.idleMainLooper();
        ShadowActivity shadow = shadowOf(home);
        home.findViewById(tool).performClick();
        // The tool button starts the album for a result. Answering with a media_list holding the
        // one path makes home start the editor for a result, and that intent is taken next.
        Intent album = shadow.getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picked.getPath());
        shadow.receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("media_list", paths));
        Intent editor = shadow.getNextStartedActivityForResult().intent;
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, editor).setup().get();
        // 200 ms of main-looper time lets the editor attach its first panel when the tool opens
        // one.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return activity;
    }

    private static Fragment panel(EditActivity activity) {
        // Idling 200 ms before the lookup lets a fragment change started by the last click take
        // effect. The result is null when no panel is open.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return activity.getSupportFragmentManager().findFragmentById(R.id.childFragmentContainer);
    }

    private static void click(Fragment panel, int id) {
        panel.getView().findViewById(id).performClick();
    }

    /** What the editor's scene holds over the picture: its captions and laid-over pictures. */
    private static List<Object> scene(EditActivity activity) {
        // captions and subtitleOverlays are private fields, so they are read by reflection.
        // Copying them into a new list keeps the result fixed after later edits and puts all
        // captions before all overlays, which the tests rely on when they index into it.
        List<Object> all = new ArrayList<>(ReflectionHelpers.<List<?>>getField(activity.getVirtualImage(), "captions"));
        all.addAll(ReflectionHelpers.<List<?>>getField(activity.getVirtualImage(), "subtitleOverlays"));
        return all;
    }

    /** The sticker menu's add, the server's first sticker picked on the sticker page, the page's sure. */
    private static StickerInfo addSticker(EditActivity editor) throws Exception {
        // btnAdd on the sticker menu replaces it with the sticker page.
        click(panel(editor), R.id.btnAdd);
        Fragment page = panel(editor);
        assertTrue(page instanceof StickerFragment);
        // The server lists two stickers and the first is tapped. Adding the sticker happens
        // asynchronously, so the wait is for the sticker list to reach one.
        pickFirst(page.getView().findViewById(R.id.rv_data), 2);
        waitFor(() -> editor.getImageInfo().getStickerList().size() == 1);
        // Confirming the page returns to the sticker menu, which the assert checks before the new
        // sticker is handed back.
        click(page, R.id.ivSure);
        assertTrue("back to the sticker menu", panel(editor) instanceof StickerMenuFragment);
        return editor.getImageInfo().getStickerList().get(0);
    }

    /** Waits for the list's count items from the server, lays it out and taps its first. */
    private static void pickFirst(RecyclerView list, int count) throws Exception {
        // Fails the test if count items never arrive. Measuring and laying out at 1000 by 200
        // makes the RecyclerView bind holders, so position 0 has one to click.
        waitFor(() -> list.getAdapter().getItemCount() == count);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 200);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    /**
     * Same polling as CardActivityTest.waitFor, except that each round runs only the tasks already
     * due instead of advancing the clock by 25 ms.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theGeneralEditOpensOnItsMainMenuWhichReachesEachMenuAndBack() throws Exception {
        EditActivity editor = openFromHome();
        View mainMenu = editor.findViewById(R.id.mainMenu);
        // Opened through home's general edit, the editor has no panel attached and shows its main
        // menu.
        assertNull(panel(editor));
        assertEquals(View.VISIBLE, mainMenu.getVisibility());

        editor.findViewById(R.id.btnMainPip).performClick();
        Fragment pip = panel(editor);
        assertTrue(pip instanceof PipMenuFragment);
        // Opening a menu hides the main menu.
        assertEquals(View.GONE, mainMenu.getVisibility());
        click(pip, R.id.btn_rect_adjust);
        Fragment rect = panel(editor);
        assertTrue(rect instanceof RectAdjustFragment);
        // One tap of ivOffRight shifts the picture's box by 0.05, which the asserts below read as
        // left 0.05 and right 1.05.
        click(rect, R.id.ivOffRight);
        click(rect, R.id.ivSure);
        // Confirming the position panel returns to the same PipMenuFragment instance, not a new
        // one.
        assertSame("sure goes back to the menu", pip, panel(editor));
        RectF place = editor.getImageInfo().getCollageInfos().get(0).getImageObject().getShowRectF();
        assertEquals("the picture moved right", 0.05f, place.left, 1e-5);
        assertEquals(1.05f, place.right, 1e-5);
        // Closes the picture menu and shows the main menu again.
        click(pip, R.id.btn_child_back);
        assertNull(panel(editor));
        assertEquals(View.VISIBLE, mainMenu.getVisibility());

        editor.findViewById(R.id.btnMainText).performClick();
        assertTrue(panel(editor) instanceof SubMenuFragment);
        // Cancel on the text menu, like cancel on the sticker menu below, closes it and leaves no
        // panel.
        click(panel(editor), R.id.btnCancel);
        assertNull(panel(editor));

        editor.findViewById(R.id.btnMainSticker).performClick();
        assertTrue(panel(editor) instanceof StickerMenuFragment);
        click(panel(editor), R.id.btnCancel);
        assertNull(panel(editor));

        editor.findViewById(R.id.btnMainWatermark).performClick();
        assertTrue(panel(editor) instanceof WatermarkFragment);
        // The watermark panel's sure leaves no panel and shows the main menu again.
        click(panel(editor), R.id.ivSure);
        assertNull(panel(editor));
        assertEquals(View.VISIBLE, mainMenu.getVisibility());
    }

    @Test
    public void typedTextGoesOnThePictureAndAnEmptyTextShowsTheHint() throws Exception {
        EditActivity editor = openFromHome();
        editor.findViewById(R.id.btnMainText).performClick();
        Fragment menu = panel(editor);

        click(menu, R.id.btnAdd);
        Fragment text = panel(editor);
        assertTrue(text instanceof SubtitleFragment);
        ((EditText) text.getView().findViewById(R.id.et_subtitle)).setText("你好");
        // Confirming the text panel returns to the text menu with the new caption selected, which
        // enables btnEdit.
        click(text, R.id.ivSure);
        menu = panel(editor);
        assertTrue("back to the text menu", menu instanceof SubMenuFragment);
        assertTrue("the caption is selected", menu.getView().findViewById(R.id.btnEdit).isEnabled());

        // The second caption is added with nothing typed, so the scene gives it the hint string as
        // its text.
        click(menu, R.id.btnAdd);
        click(panel(editor), R.id.ivSure);

        List<Object> scene = scene(editor);
        // The two captions appear in the order they were added.
        assertEquals(2, scene.size());
        assertEquals("你好", ((CaptionExtObject) scene.get(0)).getText());
        assertEquals(editor.getString(R.string.lannovo_subtitle_hint), ((CaptionExtObject) scene.get(1)).getText());
    }

    /** The text style page's shadow radius, moved on a new caption, leaves the shadow's opacity as it was. */
    @Test
    public void textStyleShadowRadiusKeepsTheShadowsOpacity() throws Exception {
        EditActivity editor = openFromHome();
        editor.findViewById(R.id.btnMainText).performClick();
        click(panel(editor), R.id.btnAdd);
        Fragment text = panel(editor);
        // The style tab's page is a child fragment of the text panel, held in fl_sub_page and
        // looked up after idling.
        click(text, R.id.rb_sub_style);
        ShadowLooper.idleMainLooper();
        Fragment style = text.getChildFragmentManager().findFragmentById(R.id.fl_sub_page);
        click(style, R.id.rb_shadow);
        // A drag to 30 on bar_radius gives a shadow radius of 0.3, while the shadow alpha stays at
        // 1.
        PanelTest.drag(style.getView().findViewById(R.id.bar_radius), 30);

        CaptionItem caption = editor.getImageInfo().getWordInfoList().get(0).getCaption().getCaptionItem();
        assertEquals(0.3f, caption.getShadowRadius(), 1e-5);
        assertEquals(1f, caption.getShadowAlpha(), 1e-5);
    }

    @Test
    public void aPickedStickerFromTheServerGoesOnThePicture() throws Exception {
        EditActivity editor = openFromHome();
        editor.findViewById(R.id.btnMainSticker).performClick();
        StickerInfo sticker = addSticker(editor);
        // The picked sticker's file exists on the device, and the scene's one overlay points at
        // that same path.
        assertTrue("the sticker's picture is on the device", new File(sticker.getPath()).isFile());
        List<Object> scene = scene(editor);
        assertEquals(1, scene.size());
        assertEquals(sticker.getPath(), ((CaptionLiteObject) scene.get(0)).getPath());
    }

    @Test
    public void textMenuPositionMovesTheCaptionAndStickerMenuOpacityFadesTheSticker() throws Exception {
        EditActivity editor = openFromHome();
        // Copied so that the later comparison uses the starting values even if the object's rect
        // is changed in place.
        RectF picture = new RectF(editor.getImageInfo().getCollageInfos().get(0).getImageObject().getShowRectF());
        editor.findViewById(R.id.btnMainText).performClick();
        click(panel(editor), R.id.btnAdd);
        click(panel(editor), R.id.ivSure);
        // Opened from the text menu, the position panel moves the new caption, not the picture.
        // The caption's box becomes 0.05 to 1.05, and the picture's rect still equals the copy.
        click(panel(editor), R.id.btn_rect_adjust);
        Fragment rect = panel(editor);
        click(rect, R.id.ivOffRight);
        click(rect, R.id.ivSure);
        RectF box = ((CaptionExtObject) scene(editor).get(0)).getShowRectF();
        assertEquals("the new caption's box, moved right", 0.05f, box.left, 1e-5);
        assertEquals(1.05f, box.right, 1e-5);
        assertEquals(picture, editor.getImageInfo().getCollageInfos().get(0).getImageObject().getShowRectF());
        // Closes the text menu before the sticker menu is opened.
        click(panel(editor), R.id.btnCancel);

        editor.findViewById(R.id.btnMainSticker).performClick();
        addSticker(editor);
        click(panel(editor), R.id.btnAlpha);
        Fragment alpha = panel(editor);
        ((SeekBar) alpha.getView().findViewById(R.id.sb_alpha)).setProgress(33);
        // Progress 33 gives the sticker overlay an alpha of 0.33, while the picture's own alpha
        // stays at 1.
        click(alpha, R.id.ivSure);
        // Index 1, because scene() lists the earlier caption first and the sticker overlay after
        // it.
        assertEquals(0.33f, ((CaptionLiteObject) scene(editor).get(1)).getAlpha(), 1e-5);
        assertEquals(1f, editor.getImageInfo().getCollageInfos().get(0).getAlpha(), 1e-5);
    }

    /** The opacity panel's cancel, confirmed, puts the preview back at once: on a sticker, then on the picture. */
    @Test
    public void opacityPanelCancelPutsTheStickerAndThePictureBackInThePreview() throws Exception {
        EditActivity editor = openFromHome();
        editor.findViewById(R.id.btnMainSticker).performClick();
        addSticker(editor);
        // After a drag and a confirmed cancel, the sticker's alpha is back to 1.
        fadeAndCancel(editor, R.id.btnAlpha);
        assertEquals(1f, ((CaptionLiteObject) scene(editor).get(0)).getAlpha(), 1e-5);
        click(panel(editor), R.id.btnCancel);

        editor.findViewById(R.id.btnMainPip).performClick();
        fadeAndCancel(editor, R.id.btn_alpha);
        // The picture's preview alpha is read by reflection from the first scene of the virtual
        // image's sceneHolder.
        Scene shown = ReflectionHelpers.<SourceHolder.ImageSceneHolder>getField(editor.getVirtualImage(), "sceneHolder")
                .getScenes().get(0);
        assertEquals(1f, shown.getAllMedia().get(0).getAlpha(), 1e-5);
    }

    /** The open menu's 不透明度, a drag to a quarter, then the panel's cancel and 确定 in 放弃所有修改？. */
    private static void fadeAndCancel(EditActivity editor, int button) {
        click(panel(editor), button);
        Fragment alpha = panel(editor);
        PanelTest.drag(alpha.getView().findViewById(R.id.sb_alpha), 25);
        click(alpha, R.id.ivCancel);
        // btnPositive on the latest dialog confirms the discard prompt that the cancel raised.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
    }

    @Test
    public void textMenuCopyAndDeleteReachTheScene() throws Exception {
        EditActivity editor = openFromHome();
        editor.findViewById(R.id.btnMainText).performClick();
        click(panel(editor), R.id.btnAdd);
        click(panel(editor), R.id.ivSure);
        assertEquals(1, scene(editor).size());
        // Copy adds a second caption to the scene, and delete then removes one, back to a single
        // caption.
        click(panel(editor), R.id.btnCopy);
        assertEquals(2, scene(editor).size());
        click(panel(editor), R.id.btnDelete);
        assertEquals(1, scene(editor).size());
    }

    /** The position panel's cancel, confirmed, puts back the picture (picture menu) and the caption (text menu). */
    @Test
    public void positionPanelCancelPutsThePictureAndTheCaptionBack() throws Exception {
        EditActivity editor = openFromHome();
        RectF picture = new RectF(editor.getImageInfo().getCollageInfos().get(0).getImageObject().getShowRectF());
        editor.findViewById(R.id.btnMainPip).performClick();
        moveRightAndCancel(editor);
        assertTrue(panel(editor) instanceof PipMenuFragment);
        // After the cancel, the picture menu is still open and the picture's rect equals its
        // starting copy.
        assertEquals(picture, editor.getImageInfo().getCollageInfos().get(0).getImageObject().getShowRectF());
        click(panel(editor), R.id.btn_child_back);

        editor.findViewById(R.id.btnMainText).performClick();
        click(panel(editor), R.id.btnAdd);
        click(panel(editor), R.id.ivSure);
        moveRightAndCancel(editor);
        // After the cancelled move, the caption's show rect is empty again, both in the image info
        // and in the scene.
        assertTrue(editor.getImageInfo().getWordInfoList().get(0).getCaption().getShowRectF().isEmpty());
        assertTrue(((CaptionExtObject) scene(editor).get(0)).getShowRectF().isEmpty());
    }

    /** The open menu's 位置, a move right, then the panel's cancel and 确定 in 放弃所有修改？. */
    private static void moveRightAndCancel(EditActivity editor) {
        click(panel(editor), R.id.btn_rect_adjust);
        Fragment rect = panel(editor);
        click(rect, R.id.ivOffRight);
        // Cancel raises the discard prompt rather than closing at once, so the dialog's positive
        // button is needed.
        click(rect, R.id.ivCancel);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
    }

    /** Home's 滤镜: a filter picked and kept, then 图片 → 调节 opens on the picture and adds to the filter. */
    @Test
    public void adjustOpensOnThePictureAfterTheFilterPanel() throws Exception {
        // The filter tool opens the editor directly on the filter panel.
        EditActivity editor = openFromHome(com.rensavex.psimage.R.id.btn_filter);
        Fragment filter = panel(editor);
        assertTrue(filter instanceof FilterFragmentLookup);
        // The server lists three filters and the first is tapped. It reaches the picture
        // asynchronously, so the wait is on the picture's filter list.
        pickFirst(filter.getView().findViewById(R.id.recyclerViewFilter), 3);
        PEImageObject picture = editor.getImageInfo().getCollageInfos().get(0).getImageObject();
        waitFor(() -> picture.getFilterList() != null && !picture.getFilterList().isEmpty());
        // Confirming the filter panel leaves no panel open.
        click(filter, R.id.ivSure);
        assertNull(panel(editor));

        editor.findViewById(R.id.btnMainPip).performClick();
        click(panel(editor), R.id.btn_adjust);
        Fragment adjust = panel(editor);
        assertTrue(adjust instanceof FilterConfigFragment);
        // A drag to 80 on sbar_range gives a brightness of 0.6, as in DraftTest.
        PanelTest.drag(adjust.getView().findViewById(R.id.sbar_range), 80);
        click(adjust, R.id.ivSure);
        assertTrue("back to the picture menu", panel(editor) instanceof PipMenuFragment);

        List<VisualFilterConfig> onPicture = picture.getFilterList();
        // The adjustment is added after the filter rather than replacing it: index 0 is the picked
        // filter's .png file and index 1 holds the brightness.
        assertEquals("the filter, then the adjustment", 2, onPicture.size());
        assertTrue(onPicture.get(0).mFilterFilePath.endsWith(".png"));
        assertEquals(0.6f, onPicture.get(1).getBrightness(), 1e-4);
    }
}

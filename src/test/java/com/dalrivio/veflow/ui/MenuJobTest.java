package com.dalrivio.veflow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalrivio.veflow.R;
import com.dalrivio.veflow.bean.ProjectDraft;
import com.dalrivio.veflow.cache.CachePathManager;
import com.dalrivio.veflow.db.entity.Draft;
import com.dalrivio.veflow.entry.FlowSdkInit;
import com.dalrivio.veflow.ui.activity.PictureFlowActivity;
import com.dalrivio.veflow.ui.fragment.CategoryFragment;
import com.dalrivio.veflow.viewmodel.FlowViewModel;
import com.dalrivio.veflow.widget.flowpath.FlowPathView;
import com.rensavex.psimage.App;
import com.rensavex.psimage.config.PeConfigProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import standin.StandInServer;

/**
 * Each of the editor's 13 menus opens from PictureFlowActivity on the screen (no word in it is a view's id
 * name), applies one change (material lists come from the local server) and the change is in the draft
 * after the menu is left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MenuJobTest {
    private PictureFlowActivity activity;
    private FlowViewModel flow;
    private final List<String> failed = new ArrayList<>();

    @BeforeClass
    public static void server() throws Exception {
        System.setProperty("psimage.server.url", StandInServer.shared().url());
    }

    @SuppressWarnings("unchecked")
    private static <T> T io(Function2<CoroutineScope, Continuation<? super T>, Object> block) throws Exception {
        return BuildersKt.runBlocking(Dispatchers.getIO(), block);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(150, done);
    }

    private static void waitFor(int steps, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    private static CategoryFragment list(Fragment f) {
        for (Fragment c : f.getChildFragmentManager().getFragments()) {
            if (c instanceof CategoryFragment && c.getView() != null) return (CategoryFragment) c;
            CategoryFragment inner = list(c);
            if (inner != null) return inner;
        }
        return null;
    }

    /** Picks the last item of the menu's material list. */
    @SuppressWarnings("unchecked")
    private static void pick(Fragment menu) throws InterruptedException {
        RecyclerView[] rv = new RecyclerView[1];
        waitFor(() -> {
            CategoryFragment c = list(menu);
            rv[0] = c == null ? null : c.requireView().findViewById(R.id.rvCategory);
            return rv[0] != null && rv[0].getAdapter() != null && rv[0].getAdapter().getItemCount() > 0;
        });
        assertNotNull("no material list in " + menu, rv[0]);
        BaseQuickAdapter<Object, ?> adapter = (BaseQuickAdapter<Object, ?>) rv[0].getAdapter();
        int last = adapter.getItemCount() - 1;
        adapter.getOnItemClickListener().onItemClick(adapter, rv[0], last);
    }

    /** The menu's add button opens its material list; its last item is picked. */
    private static void add(Fragment menu) throws InterruptedException {
        click(menu, R.id.btnAdd);
        pick(menu);
    }

    private Fragment open(int menu) throws InterruptedException {
        activity.onMenu(activity.findViewById(menu));
        waitFor(10, () -> false);
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentMenu);
        assertNotNull(f);
        assertOnScreen(f.requireView(), activity.getWindow().getDecorView().getHeight());
        return f;
    }

    /** Each shown view of the open menu lies within the screen's height, and no word in it is its view's id name. */
    private static void assertOnScreen(View view, int height) {
        if (!view.isShown()) return;
        String name = view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : null;
        if (view instanceof TextView) {
            assertNotEquals(name, ((TextView) view).getText().toString());
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        assertTrue(name + " off the screen at y " + at[1], at[1] >= 0 && at[1] + view.getHeight() <= height);
        if (view instanceof ViewGroup && !(view instanceof RecyclerView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) assertOnScreen(((ViewGroup) view).getChildAt(i), height);
        }
    }

    private static void click(Fragment menu, int id) {
        menu.requireView().findViewById(id).performClick();
    }

    /** The menu's confirm button (a first press may only hide the keyboard). */
    private void close(Fragment menu) throws InterruptedException {
        View host = activity.findViewById(R.id.fragmentMenu);
        for (int i = 0; i < 3 && host.getVisibility() == View.VISIBLE; i++) {
            click(menu, R.id.btnSure);
            waitFor(20, () -> host.getVisibility() != View.VISIBLE);
        }
        assertTrue("still open", host.getVisibility() != View.VISIBLE);
    }

    private interface Change {
        void apply(Fragment menu) throws Exception;
    }

    /** Opens the menu, applies the change, leaves the menu; the change must be in the draft then. */
    private void menu(int id, Change change, BooleanSupplier inDraft) {
        String name = activity.getResources().getResourceEntryName(id);
        try {
            Fragment menu = open(id);
            change.apply(menu);
            waitFor(inDraft);
            close(menu);
            if (!inDraft.getAsBoolean()) failed.add(name + ": not in the draft");
        } catch (Throwable e) {
            e.printStackTrace(System.out);
            failed.add(name + ": " + e);
        }
    }

    private ProjectDraft draft() {
        return flow.getDraft();
    }

    @Test
    public void eachMenuAppliesOneChange() throws Exception {
        long id = openEditor();
        File picture = new File(ApplicationProvider.getApplicationContext().getCacheDir(), "picture.png");

        menu(R.id.menuAnim, m -> {   // motion path: one stroke gives one arrow
            FlowPathView path = null;
            ViewGroup zoom = activity.findViewById(R.id.zoomContainer);
            for (int i = 0; i < zoom.getChildCount(); i++) {
                if (zoom.getChildAt(i) instanceof FlowPathView) path = (FlowPathView) zoom.getChildAt(i);
            }
            path.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
            path.layout(0, 0, 640, 640);
            long t = SystemClock.uptimeMillis();
            path.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 100f, 0));
            path.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200f, 110f, 0));
            path.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300f, 120f, 0));
            path.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 300f, 120f, 0));
        }, () -> draft().getTrackInfo().size() == 1);
        menu(R.id.menuEffect, MenuJobTest::pick, () -> draft().getEffectInfo() != null);
        menu(R.id.menuAnimIn, MenuJobTest::pick, () -> draft().getMediaInfo().getAnimSize() == 1);
        menu(R.id.menuSubtitle, m ->   // the menu opens on a new caption, whose text is typed
                        ((EditText) activity.findViewById(R.id.editInput)).setText("Hello"),
                () -> draft().getSubtitleList().size() == 1 && "Hello".equals(draft().getSubtitleList().get(0).getMarkName()));
        menu(R.id.menuSubtitleTemplate, MenuJobTest::add, () -> !draft().getSubtitleTemplateList().isEmpty());
        menu(R.id.menuSticker, MenuJobTest::add, () -> draft().getStickerList().size() == 1);
        menu(R.id.menuToning, m -> {   // one drag of the slider
            SeekBar bar = m.requireView().findViewById(R.id.seekBar);
            SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
            drag.onStartTrackingTouch(bar);
            drag.onProgressChanged(bar, bar.getMax(), true);
            drag.onStopTrackingTouch(bar);
        }, () -> draft().getToningInfo() != null && draft().getToningInfo().isModified());
        menu(R.id.menuMosaic, m -> click(m, R.id.btnAdd), () -> draft().getMosaicList().size() == 1);
        menu(R.id.menuAudio, MenuJobTest::pick, () -> draft().getMusicList().size() == 1);
        menu(R.id.menuParticle, m -> {
            click(m, R.id.menuParticle);
            pick(m);
        }, () -> draft().getParticleInfo() != null && "3061".equals(draft().getParticleInfo().getNetworkData().getId()));
        menu(R.id.menuPip, m -> {   // a picture from the album
            click(m, R.id.btnAdd);
            Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
            ArrayList<String> picked = new ArrayList<>();
            picked.add(picture.getPath());
            shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("media_list", picked));
        }, () -> draft().getCollageList().size() == 1);
        menu(R.id.menuFilter, MenuJobTest::pick, () -> draft().getFilterInfo() != null);
        // sky: the matting model comes from the local server, then a sky from the list
        menu(R.id.menuReplace, MenuJobTest::pick, () -> draft().getMediaInfo().getSkyInfo() != null);
        assertEquals(new ArrayList<String>(), failed);

        // the draft, its sky included, is saved and reopened; the sky keeps its size (the server's is 8x8)
        assertTrue(io((s, c) -> draft().saveDraftJson(c)));
        ProjectDraft reopened = new ProjectDraft(io((s, c) -> FlowSdkInit.INSTANCE.queryDraft(id)));
        io((s, c) -> reopened.recoverDraftJson(c));
        MediaObject sky = reopened.getMediaInfo().getSkyInfo().getMedia();
        assertEquals(8, sky.getWidth());
        assertEquals(8, sky.getHeight());
    }

    /** The editor on a new draft of one picture (the cache folder's picture.png); gives the draft's id. */
    private long openEditor() throws Exception {
        App app = ApplicationProvider.getApplicationContext();
        app.initSdk();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        FlowSdkInit.INSTANCE.setFlowConfig(new PeConfigProvider().createFlowConfig());
        File picture = new File(app.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        long time = System.currentTimeMillis();
        Draft draft = new Draft(time, CachePathManager.INSTANCE.createDraftFile(String.valueOf(time)));
        draft.setAuthor(FlowSdkInit.INSTANCE.getFlowConfig().getUuid());
        ProjectDraft project = new ProjectDraft(draft);
        project.getMediaInfo().setScene(VirtualVideo.createScene().addMedia(new MediaObject(picture.getPath())));
        io((s, c) -> project.saveDraftJson(c));
        long id = io((s, c) -> FlowSdkInit.INSTANCE.insertDraft(draft, c));
        activity = Robolectric.buildActivity(PictureFlowActivity.class, PictureFlowActivity.createIntent(app, id))
                .setup().get();
        flow = new ViewModelProvider(activity).get(FlowViewModel.class);
        waitFor(() -> draft().getDraft().getId() == id);
        assertEquals(id, draft().getDraft().getId());
        return id;
    }

    /** 马赛克: a mark is added and its style confirmed; while it is still selected, add gives a second mark. */
    @Test
    public void mosaicAddWhileAMarkIsSelectedAddsASecondMark() throws Exception {
        openEditor();
        Fragment menu = open(R.id.menuMosaic);
        click(menu, R.id.btnAdd);
        waitFor(() -> draft().getMosaicList().size() == 1);
        assertEquals(1, draft().getMosaicList().size());
        click(menu, R.id.btnSure);   // closes the style panel; the mark stays selected
        waitFor(10, () -> false);
        click(menu, R.id.btnAdd);
        waitFor(() -> draft().getMosaicList().size() == 2);
        assertEquals(2, draft().getMosaicList().size());
    }

    /** 文字模板: a template is added; with its caption still selected, a template picked anew replaces it as a second undo step. */
    @Test
    public void subtitleTemplateReplaceIsAnUndoStep() throws Exception {
        openEditor();
        Fragment menu = open(R.id.menuSubtitleTemplate);
        add(menu);
        waitFor(() -> flow.getHistoryLimit() == 1);
        View top = menu.requireView().findViewById(R.id.topFragment);
        for (int i = 0; i < 3 && top.getVisibility() == View.VISIBLE; i++) {   // the list closes; the caption stays selected
            click(menu, R.id.btnSure);
            waitFor(10, () -> false);
        }
        click(menu, R.id.btnEdit);
        waitFor(10, () -> false);   // the new list loads
        synchronized (activity.getAssets()) {   // background reads of the resources wait until the pick is done
            pick(menu);
        }
        waitFor(() -> flow.getHistoryLimit() == 2);
        assertEquals(2, flow.getHistoryLimit());
    }

    /** 调色's 曝光: a drag to three quarters shows three quarters again when the option is picked anew. */
    @Test
    public void toningExposureShowsTheDraggedValueWhenPickedAgain() throws Exception {
        openEditor();
        Fragment menu = open(R.id.menuToning);
        click(menu, R.id.btnExposure);
        SeekBar bar = menu.requireView().findViewById(R.id.seekBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        int dragged = bar.getMax() * 3 / 4;
        drag.onStartTrackingTouch(bar);
        bar.setProgress(dragged);
        drag.onProgressChanged(bar, dragged, true);
        drag.onStopTrackingTouch(bar);
        click(menu, R.id.btnBrightness);
        click(menu, R.id.btnExposure);
        assertEquals(dragged, bar.getProgress());
    }
}

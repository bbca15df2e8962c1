/*
 * Robolectric tests for RecorderActivity as opened through CameraManager's contract intent. They
 * cover its filter panel, beauty and filter settings reaching RecorderCore, the preview and a
 * record press ending in a licence refusal, a denied permission, a full disk, and sticker
 * downloads on StickerDataFragment pages. The server url property is set once for the class, and
 * setUp initializes PECore and the app SDK before each test. Tests open the screen with open or
 * openGranted and drive it by clicks and direct listener calls, pumping the main looper through
 * waitFor. recorderFilters reads, through reflection, the filters the recorder draws with.
 */
package com.dalrivio.camera.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.PECore;
import com.alvaza.internal.view.GL2ViewBase;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.recorder.RecorderController;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.recorder.modal.CameraMedia;
import com.dalrivio.camera.entry.CameraManager;
import com.dalrivio.camera.sticker.LikeInfo;
import com.dalrivio.camera.sticker.RecordLikeData;
import com.dalrivio.camera.sticker.StickerDataAdapter;
import com.dalrivio.camera.sticker.StickerDataFragment;
import com.dalrivio.camera.sticker.StickerViewModel;
import com.dalrivio.camera.sticker.TemplateInfo;
import com.dalrivio.camera.viewmodel.CameraViewModel;
import e.h.a.util.StorageManager;
import com.google.android.material.tabs.TabLayout;
import com.rensavex.psimage.App;
import com.rensavex.psimage.R;
import com.rensavex.psimage.StartScreenshot;
import com.dalrivio.camera.entry.CameraConfig;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer;

/** The camera's recorder screen, opened the way the album's camera tile opens it. */
@RunWith(RobolectricTestRunner.class)
public class RecorderActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Set once before any test, ahead of every setUp's initSdk, so the whole class sees the
        // shared StandInServer's url under psimage.server.url.
        System.setProperty("psimage.server.url", StandInServer.shared().url());
    }

    private App app;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        PECore.initialize(app, "app-key", "app-token", "", false);
        app.initSdk();
    }

    /** The album tile's way in: a camera config on the app's server address, then the camera contract's intent. */
    private RecorderActivity open() {
        // The config goes onto the shared CameraManager before the intent is built from its
        // contracts.
        CameraManager.INSTANCE.setConfig(new CameraConfig.Builder().setUrl(app.getServerUrl()).setBitrate(1).build());
        Intent intent = CameraManager.INSTANCE.createContracts().createIntent(app, null);
        // setup drives the activity through create, start and resume; the idle then runs what
        // those steps posted.
        RecorderActivity screen = Robolectric.buildActivity(RecorderActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    /** With the permissions granted, the screen sets itself up: its menu comes in. */
    private RecorderActivity openGranted() throws InterruptedException {
        // Only camera and audio are granted here; deniedCameraPermissionShowsTheMessage calls open
        // directly, so there the screen has to ask.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        RecorderActivity screen = open();
        waitFor(() -> screen.findViewById(R.id.btnFilter) != null);
        return screen;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 400 rounds of idling and a 25 ms sleep, about ten seconds, then one last idle for
        // tasks posted during the final sleep. It returns quietly on a timeout, so callers assert
        // the outcome themselves.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(25);
        }
        idle();
    }

    /**
     * Returns null when filterContainer is missing, since findVisible(null) passes neither
     * instanceof test.
     */
    private static RecyclerView visibleFilterList(RecorderActivity screen) {
        return findVisible(screen.findViewById(R.id.filterContainer));
    }

    /**
     * Depth-first: the first RecyclerView that isShown, meaning it and all its ancestors are
     * visible and attached, so lists in hidden parts of the panel are skipped.
     */
    private static RecyclerView findVisible(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findVisible(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static RecyclerView openFilters(RecorderActivity screen) throws InterruptedException {
        screen.findViewById(R.id.btnFilter).performClick();
        // Waits until the shown list has an adapter with at least one item, so the filters have
        // loaded. The list is looked up again afterwards and may be null if that never happened.
        waitFor(() -> {
            RecyclerView list = visibleFilterList(screen);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        return visibleFilterList(screen);
    }

    /** The filter button opens the panel with the server's sorts as tabs and the first sort's filters. */
    @Test
    public void opensWithItsFilterList() throws Exception {
        RecorderActivity screen = openGranted();
        RecyclerView list = openFilters(screen);

        TabLayout tabs = screen.findViewById(R.id.tabSorts);
        // The expected counts and the first tab's name match the sort and filter data the server
        // answers with; changing that data means changing these numbers.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Natural", String.valueOf(tabs.getTabAt(0).getText()));
        assertNotNull(list);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** Smoothing in the beauty panel and a filter picked from the list reach the recorder. */
    @Test
    public void beautyAndFilterSettingsChangeTheRecorder() throws Exception {
        RecorderActivity screen = openGranted();
        CameraViewModel model = new ViewModelProvider(screen).get(CameraViewModel.class);

        screen.findViewById(R.id.btnBeauty).performClick();
        idle();
        SeekBar smoothing = screen.findViewById(R.id.sbSmoothing);
        // The listener is called directly with fromUser true, as a drag would call it; a progress
        // of 60 is expected to come out as a strength of 0.6.
        shadowOf(smoothing).getOnSeekBarChangeListener().onProgressChanged(smoothing, 60, true);
        idle();
        assertEquals(0.6f, model.getSkinBeauty().getDefaultValue(), 0.001f);
        assertTrue(RecorderCore.isBeautyEnabled());

        screen.onBackPressed();
        RecyclerView list = openFilters(screen);
        // Measuring and laying out the list creates its item views; without a layout,
        // findViewHolderForAdapterPosition(0) returns null and the click below throws.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 200);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The click may finish on later looper tasks, so the model is polled for its filter
        // config.
        waitFor(() -> model.getFilterConfig() != null);
        assertNotNull(model.getFilterConfig());
        String lookup = model.getFilterConfig().getFilterFilePath();
        assertEquals(StorageManager.INSTANCE.getFilterPath("1011"), lookup);
        // A non-empty file at that path shows the picked filter's lookup was written to storage,
        // not just named.
        assertTrue(new java.io.File(lookup).length() > 0);
        assertEquals(model.getFilterConfig().getDefaultValue(), RecorderCore.getFilterValue(), 0.001f);

        // Both settings must be in the camera media's filter list: the picked config itself, and a
        // SkinBeauty at 0.6 within 0.001.
        java.util.List<?> applied = recorderFilters();
        assertTrue(applied.contains(model.getFilterConfig()));
        assertTrue(applied.stream().anyMatch(f -> f instanceof VisualFilterConfig.SkinBeauty
                && Math.abs(((VisualFilterConfig.SkinBeauty) f).getDefaultValue() - 0.6f) < 0.001f));
    }

    /** The filters the recorder draws the camera picture with: those its camera media's filter frame holds. */
    private static java.util.List<?> recorderFilters() throws Exception {
        // getCameraMedia's result must be a CameraMedia or the cast throws. If allFilters is
        // renamed in the frame's class, getDeclaredField throws NoSuchFieldException and every
        // test that calls this fails.
        Object frame = ((CameraMedia) RecorderCore.getCameraMedia()).getFrame();
        java.lang.reflect.Field field = frame.getClass().getDeclaredField("allFilters");
        // setAccessible lets the read go ahead even where the field is not public.
        field.setAccessible(true);
        return (java.util.List<?>) field.get(frame);
    }

    /** The preview surface comes up on a device with a back camera: its holder's callbacks run, then the renderer draws its set-up frames. */
    private static void startPreview(RecorderActivity screen) throws InterruptedException {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as back-facing, so opening the camera finds a device.
        ShadowCamera.addCameraInfo(0, back);
        GL2ViewBase preview = findPreview(screen.getWindow().getDecorView());
        assertNotNull(preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // surfaceCreated, then surfaceChanged at 720 by 1280, for each callback: the order a real
        // surface reports them in.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 720, 1280);
        }
        for (int i = 0; i < 3; i++) {
            preview.requestRedraw();
        }
        // An always-false condition runs the full ten-second wait, giving the renderer and camera
        // start-up time to finish.
        waitFor(() -> false);
    }

    /**
     * Depth-first from view, returning the first GL2ViewBase found, or null.
     */
    private static GL2ViewBase findPreview(View view) {
        if (view instanceof GL2ViewBase) {
            return (GL2ViewBase) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                GL2ViewBase found = findPreview(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The preview comes up and the engine refuses its licence (prepare answers -401, so no shot is in
     * progress); a video record press then ends in the encoder's refusal, which the screen shows no
     * message for: nothing records and no clip is kept.
     */
    @Test
    public void recordPressEndsInTheLicenceRefusal() throws Exception {
        RecorderActivity screen = openGranted();
        ShadowStatFs.registerStats(StorageManager.INSTANCE.getVideoDir(), 100_000, 100_000, 100_000);
        startPreview(screen);
        assertTrue(RecorderController.getInstance().isPreviewReady());
        assertFalse(screen.getShotInProgress());

        ((android.widget.RadioButton) screen.findViewById(R.id.rbVideo)).setChecked(true);
        // rbVideo is checked just before, so this is a video record press.
        screen.findViewById(R.id.btnRecord).performClick();
        // Never-true condition: the whole wait runs, so the encoder's refusal can come back before
        // the asserts.
        waitFor(() -> false);
        assertFalse(RecorderCore.isRecording());
        assertTrue(new ViewModelProvider(screen).get(CameraViewModel.class).getPaths().isEmpty());
        // getTextOfLatestToast is null only when no toast was shown at all.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Refusing the camera permission shows the screen's permission message instead of the camera. */
    @Test
    public void deniedCameraPermissionShowsTheMessage() throws Exception {
        // No permissions are granted, so the screen asks for them and the test waits for that
        // request.
        RecorderActivity screen = open();
        ShadowActivity shadow = shadowOf(screen);
        waitFor(() -> shadow.getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertNotNull(request);
        // Every requested permission is answered as denied, in an array as long as the request.
        // The result is handed to the activity directly, since Robolectric only records the
        // request and does not answer it.
        int[] denied = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The message string lives in com.lannovo.R, not in the app's R.
        assertTrue(containsText(dialog.getWindow().getDecorView(),
                screen.getString(com.lannovo.R.string.common_dialog_message_permission)));
    }

    private static boolean containsText(View view, String text) {
        // contentEquals compares against the CharSequence a TextView holds, so styled text matches
        // on its characters alone; the search is depth-first and stops at the first match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (containsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A filter picked before the camera picture comes up is still on it once the camera has opened. */
    @Test
    public void filterPickedBeforeThePreviewStaysWhenTheCameraOpens() throws Exception {
        RecorderActivity screen = openGranted();
        CameraViewModel model = new ViewModelProvider(screen).get(CameraViewModel.class);
        RecyclerView list = openFilters(screen);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 200);
        // The filter is picked before startPreview, so it is in the camera media's list before the
        // camera has opened.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> model.getFilterConfig() != null);
        assertTrue(recorderFilters().contains(model.getFilterConfig()));

        startPreview(screen);
        assertTrue(RecorderController.getInstance().isPreviewReady());
        assertTrue("the picked filter stays", recorderFilters().contains(model.getFilterConfig()));
    }

    /** With too little room left on the disk, a record press only shows the message: no capture starts. */
    @Test
    public void recordPressOnAFullDiskStartsNoCapture() throws Exception {
        RecorderActivity screen = openGranted();
        // Only 10 free and available blocks of 100, against 100,000 in the record test, so the
        // space check turns the press down.
        ShadowStatFs.registerStats(StorageManager.INSTANCE.getVideoDir(), 100, 10, 10);

        ((android.widget.RadioButton) screen.findViewById(R.id.rbVideo)).setChecked(true);
        screen.findViewById(R.id.btnRecord).performClick();
        // A single idle: the message is expected from the click's own posted work, without
        // waiting.
        idle();
        assertEquals(screen.getString(R.string.camera_sd_not_enough_record), ShadowToast.getTextOfLatestToast());
        assertNull(screen.getPhotoPath());
        assertFalse(RecorderCore.isRecording());
    }

    /**
     * A liked sticker's download that fails for want of network after its page has closed: the
     * failure shows nothing and does not crash.
     */
    @Test
    public void stickerDownloadFailingAfterItsPageClosedDoesNotCrash() throws Exception {
        StickerDataFragment page = StickerDataFragment.newInstance(null, "_like");
        TemplateInfo sticker = tapLikedSticker("http://127.0.0.1:1/sticker.zip", page);
        assertTrue(sticker.isDownLoading());
        // Clearing the active network makes ConnectivityManager report no connection. Removing the
        // page with commitNow then detaches it at once, and both happen while the download is
        // still running.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        page.getParentFragmentManager().beginTransaction().remove(page).commitNow();
        // Polls until the item leaves the downloading state; reaching the assert with it still set
        // means the failure never came back to the item.
        waitFor(() -> !sticker.isDownLoading());
        assertFalse(sticker.isDownLoading());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * A sticker whose download ends while its page is paused (another sort's page is in front): the
     * item is no longer marked downloading and gets its unpacked files.
     */
    @Test
    public void stickerDownloadEndingWhileItsPageIsPausedEndsTheItemsDownload() throws Exception {
        // The downloader streams its GET (setChunkedStreamingMode), which a device's HttpURLConnection
        // (OkHttp) sends as a plain GET but the JVM's refuses: http as on a device.
        StartScreenshot.hostSetUp();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Try-with-resources closes the ZipOutputStream before its bytes are used, which writes
        // the archive's central directory; without that, the served zip would be incomplete.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(StickerViewModel.CONFIG_JSON));
            out.write("{}".getBytes());
        }
        // Any request for paused-sticker.zip gets these bytes with status 200, whatever its
        // parameters or body.
        StandInServer.shared().on("paused-sticker.zip", (params, body) ->
                new StandInServer.Response(200, "application/zip", zip.toByteArray()));
        StickerDataFragment page = StickerDataFragment.newInstance(null, "_like");
        TemplateInfo sticker = tapLikedSticker(StandInServer.shared().url() + "paused-sticker.zip", page);
        assertTrue(sticker.isDownLoading());
        // Capping the page at STARTED takes it from resumed to paused, so the download ends while
        // the page is paused.
        page.getParentFragmentManager().beginTransaction().setMaxLifecycle(page, Lifecycle.State.STARTED).commitNow();
        waitFor(() -> !sticker.isDownLoading());
        assertFalse(sticker.isDownLoading());
        assertNotNull(sticker.getDataPath());
    }

    /** Opens the liked stickers' page with one sticker at url and taps it, which starts its download. */
    private static TemplateInfo tapLikedSticker(String url, StickerDataFragment page) throws InterruptedException {
        // A bare FragmentActivity hosts the page, so these tests run without a RecorderActivity.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The StickerViewModel is created in the host's store before the page is attached.
        new ViewModelProvider(host).get(StickerViewModel.class);
        // Adds one liked entry with the given url to the RecordLikeData singleton; the liked page
        // lists it.
        RecordLikeData.getInstance().add(new LikeInfo("", url, "sticker", "1", 2));
        // commitNow attaches the page synchronously, so requireView below has a view instead of
        // throwing.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        RecyclerView list = page.requireView().findViewById(R.id.rv_data);
        waitFor(() -> list.getChildCount() > 0);
        // The item is taken from the adapter before the click, so the caller can watch its
        // isDownLoading flag.
        TemplateInfo sticker = ((StickerDataAdapter) list.getAdapter()).getItem(0);
        list.getChildAt(0).findViewById(R.id.icon).performClick();
        return sticker;
    }
}

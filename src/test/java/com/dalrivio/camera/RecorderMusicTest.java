/*
 * Robolectric tests for RecorderMusicActivity's record button. Both tests initialize PECore and
 * the app's SDK, point CameraManager at the app's server url, grant camera, audio and storage
 * permissions, and start the activity from its newInstance intent. A ShadowStatFs entry for the
 * video directory then decides whether the disk has room. The full-disk test stops at the message,
 * while the other also brings up the preview surface and runs the countdown clock on. The helpers
 * pump the main looper and sleep in short rounds, so work finishing on other threads can post back
 * and run.
 */
package com.dalrivio.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.alvaza.PECore;
import com.alvaza.internal.view.GL2ViewBase;
import com.alvaza.recorder.RecorderController;
import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.camera.entry.CameraConfig;
import com.dalrivio.camera.entry.CameraManager;
import com.dalrivio.camera.ui.activity.RecorderMusicActivity;
import com.dalrivio.camera.viewmodel.CameraViewModel;
import com.rensavex.psimage.App;
import com.rensavex.psimage.R;

import e.h.a.util.StorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The music camera, opened by its own intent. */
@RunWith(RobolectricTestRunner.class)
public class RecorderMusicTest {

    /**
     * A record press asks for a face and counts down three seconds; the recording it then starts
     * ends in the engine's licence refusal (-401): nothing records, no clip is kept and the tip
     * goes back to "tap to record".
     */
    @Test
    public void recordPressEndsInTheLicenceRefusal() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        PECore.initialize(app, "app-key", "app-token", "", false);
        app.initSdk();
        CameraManager.INSTANCE.setConfig(new CameraConfig.Builder().setUrl(app.getServerUrl()).build());
        // Granted before the activity starts, so its permission checks already pass when it is
        // created.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecorderMusicActivity screen = Robolectric.buildActivity(RecorderMusicActivity.class,
                RecorderMusicActivity.newInstance(app, null)).setup().get();
        // The button and the GL2ViewBase preview may appear only after posted work runs, so the
        // test polls for both.
        waitFor(() -> screen.findViewById(R.id.btnCamera) != null && preview(screen.getWindow().getDecorView()) != null);
        // 100,000 available blocks give ample room; the full-disk test registers only 10.
        ShadowStatFs.registerStats(StorageManager.INSTANCE.getVideoDir(), 100_000, 100_000, 100_000);
        startPreview(preview(screen.getWindow().getDecorView()));
        assertTrue(RecorderController.getInstance().isPreviewReady());

        screen.findViewById(R.id.btnCamera).performClick();
        idle();
        assertEquals(screen.getString(R.string.camera_face_tip_6), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvWaiting).getVisibility());

        // Four seconds of main-looper time covers the three-second countdown, so its end and the
        // recording it starts run here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // A condition that is never true makes waitFor run all 200 rounds, about five seconds of
        // sleep, so the refused recording can finish and post back before the asserts.
        waitFor(() -> false);
        assertEquals(View.GONE, screen.findViewById(R.id.tvWaiting).getVisibility());
        assertFalse(RecorderCore.isRecording());
        assertTrue(new ViewModelProvider(screen).get(CameraViewModel.class).getPaths().isEmpty());
        assertEquals(screen.getString(R.string.camera_face_tip_7),
                ((TextView) screen.findViewById(R.id.tvTips)).getText().toString());
    }

    /** The preview surface comes up on a device with a back camera, then the renderer draws its set-up frames. */
    private static void startPreview(GL2ViewBase preview) throws InterruptedException {
        // Camera id 0 is registered as back-facing, so the shadow camera has a device to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Each callback gets surfaceCreated before surfaceChanged, at 720 by 1280, the order a
        // real surface reports them in.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 720, 1280);
        }
        for (int i = 0; i < 3; i++) {
            preview.requestRedraw();
        }
        // The always-false condition gives the renderer the full wait to draw those frames.
        waitFor(() -> false);
    }

    /**
     * Depth-first search from view: returns the first GL2ViewBase met, or null when none is in the
     * tree.
     */
    private static GL2ViewBase preview(View view) {
        if (view instanceof GL2ViewBase) {
            return (GL2ViewBase) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GL2ViewBase found = preview(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle() {
        // Runs the main-looper tasks already due without moving its clock; idleFor is used where
        // time has to pass.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 200 times, idling the main looper and sleeping 25 ms each round, about five
     * seconds in all. It then idles once more so tasks posted during the last sleep also run. It
     * never fails on a timeout; callers assert afterwards.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(25);
        }
        idle();
    }

    /** With too little room left on the disk, a record press shows the message and no countdown starts. */
    @Test
    public void recordPressOnAFullDiskStartsNoCountdown() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        PECore.initialize(app, "app-key", "app-token", "", false);
        app.initSdk();
        CameraManager.INSTANCE.setConfig(new CameraConfig.Builder().setUrl(app.getServerUrl()).build());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecorderMusicActivity screen = Robolectric.buildActivity(RecorderMusicActivity.class,
                RecorderMusicActivity.newInstance(app, null)).setup().get();
        waitFor(() -> screen.findViewById(R.id.btnCamera) != null);
        // Only 10 free and available blocks out of 100, too little for a recording.
        ShadowStatFs.registerStats(StorageManager.INSTANCE.getVideoDir(), 100, 10, 10);

        screen.findViewById(R.id.btnCamera).performClick();
        idle();
        assertEquals(screen.getString(R.string.camera_sd_not_enough_record), ShadowToast.getTextOfLatestToast());
        // No preview was started here, and the check accepts tvWaiting being either GONE or
        // INVISIBLE.
        assertTrue(screen.findViewById(R.id.tvWaiting).getVisibility() != View.VISIBLE);
        assertFalse(RecorderCore.isRecording());
    }
}

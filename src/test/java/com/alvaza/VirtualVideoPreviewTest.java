/*
 * Robolectric tests, with native graphics, for a VirtualVideo's preview. The first builds a
 * project into a VirtualVideoView that plays, then reads one pixel back from a snapshot. The
 * others pass a preview frame rate to the internal view and add, then clear, a selfie-segmentation
 * draw listener on FaceEffectManager. Each test initializes PECore first.
 */
package com.alvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.alvaza.models.MediaObject;
import com.dalrivio.engine.bean.model.SelfieSegmenterConfig;
import com.alvaza.models.Scene;

import app.effect.listener.RenderListener;
import app.effect.manager.FaceEffectManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VirtualVideoPreviewTest {

    @Test
    public void aVideoProjectShowsInItsViewAndGivesAFrame() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        PECore.initialize(context, "app-key", "app-token", "", false);

        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(VirtualVideoExportTest.writePicture(context, Color.GREEN).getPath()));
        final VirtualVideo video = new VirtualVideo();
        video.addScene(scene);
        VirtualVideoView view = new VirtualVideoView(context);
        // build binds the project to the view before start; idling the main looper then runs
        // whatever start posted, and only after that is isPlaying checked.
        video.build(view);
        view.start();
        ShadowLooper.idleMainLooper();
        assertTrue(view.isPlaying());

        final Bitmap frame = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // The snapshot runs on a worker thread, and get gives up after 20 seconds, failing the
        // test rather than blocking it.
        boolean taken = worker.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return video.getSnapshot(context, 0f, frame);
            }
        }).get(20, TimeUnit.SECONDS);
        worker.shutdown();

        assertTrue(taken);
        // (16, 12) is the centre of the 32 by 24 frame, where the green picture should cover it.
        assertEquals(Color.GREEN, frame.getPixel(16, 12));
    }

    @Test
    public void aPreviewFrameRateReachesThePlaybackView() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PECore.initialize(context, "app-key", "app-token", "", false);
        VirtualVideoView view = new VirtualVideoView(context);

        view.setPreviewFrameRate(25);

        // The rate is read back from the internal view, so the test fails if setPreviewFrameRate
        // keeps it only on the outer view.
        assertEquals(25, view.getInternalView().getPreviewFrameRate());
    }

    @Test
    public void aSelfieSegmentationDrawerOnAMediaIsReleased() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PECore.initialize(context, "app-key", "app-token", "", false);
        MediaObject media = new MediaObject(VirtualVideoExportTest.writePicture(context, Color.GREEN).getPath());

        // The listener's callbacks are left empty and the test has no assertion: it passes as long
        // as adding the listener and clearing all listeners throw nothing.
        FaceEffectManager.INSTANCE.addDrawListener(media, false, new SelfieSegmenterConfig(3), new RenderListener() {
            @Override
            public void onReady() {
            }

            @Override
            public void onError(int errorInt, String errorStr) {
            }
        });
        FaceEffectManager.INSTANCE.clearDrawListeners();
    }
}

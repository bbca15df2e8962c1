/*
 * Robolectric tests, with native graphics so bitmaps hold real pixels, for a VirtualImage's
 * snapshot and for rebuilding a scene's group in VirtualImageView. The snapshot test reads back
 * one pixel of a one-picture scene. The rebuild test calls setupGroup twice on the same scene and
 * group, then checks that the object the first call bound as background is no longer a child of
 * the group.
 */
package com.alvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.PEScene;
import com.alvaza.models.Scene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VirtualImagePreviewTest {

    @Test
    public void aPictureSceneGivesAPreviewFrame() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        PECore.initialize(context, "app-key", "app-token", "", false);
        String picture = VirtualVideoExportTest.writePicture(context, Color.BLUE).getPath();

        final VirtualImage image = new VirtualImage();
        image.setPEScene(new PEScene(new PEImageObject(picture)));
        // The frame is 32 by 24, so pixel (16, 12) read below is its centre, where the blue
        // picture should cover it.
        final Bitmap frame = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);

        // Frames are taken off the main thread.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // get waits at most 20 seconds, so a snapshot that never returns fails the test with a
        // TimeoutException instead of hanging it.
        boolean taken = worker.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getSnapshot(context, 0f, frame);
            }
        }).get(20, TimeUnit.SECONDS);
        worker.shutdown();

        assertTrue(taken);
        assertEquals(Color.BLUE, frame.getPixel(16, 12));
    }

    @Test
    public void aRebuiltSceneGroupLetsGoOfItsOldBackground() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PECore.initialize(context, "app-key", "app-token", "", false);
        VirtualImageView view = new VirtualImageView(context);
        view.setBuildVirtualVideo(new VirtualImage());
        Scene scene = VirtualVideo.createScene();
        MGroup group = new MGroup();

        view.getExtVirtualView().setupGroup(scene, group, false);
        // Read between the two calls, so it is the background the first setupGroup bound.
        VisualM oldBackground = scene.getExtScene().getBindImageObject();
        view.getExtVirtualView().setupGroup(scene, group, false);

        assertFalse(group.getChildren().contains(oldBackground));
    }
}

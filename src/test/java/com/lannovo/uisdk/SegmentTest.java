/*
 * Covers the cut-out path from two sides. The first test opens the editor with the cut-out
 * function and follows the activity the editor starts for a result into the segment screen. It
 * waits for that screen's marks and confirms, then hands the result back so the editor's first
 * collage item points at the new file. The second test drives SegmentRenderer directly with a
 * processor that answers before process returns. It checks that a frame whose mask is ready before
 * its thread waits still completes and is drawn from a texture other than its input.
 */
package com.lannovo.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lannovo.api.ActivityResultContract.ImageEditFunctionResultContract;
import com.lannovo.api.SdkEntry;
import com.lannovo.uisdk.bean.model.ImageOb;
import com.lannovo.uisdk.manager.SegmentRenderer;
import com.lannovo.uisdk.manager.segmentation.MaskBitmapCallback;
import com.lannovo.uisdk.manager.segmentation.SegmentProcessor;
import com.lannovo.uisdk.ui.home.EditActivity;
import com.lannovo.uisdk.ui.home.segment.SegmentActivity;
import com.lannovo.uisdk.widget.segment.SegmentView;
import com.alvaza.PECore;
import com.alvaza.models.ExtraDrawFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SegmentTest {

    @Test
    public void theCutOutToolMarksThePersonAndItsCutOutTakesThePicturesPlace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The engine is set up first and the SDK entry second, both before the editor is built.
        PECore.initialize(app, "app-key", "app-token", "", false);
        SdkEntry.init(app, null);
        File picture = CardActivityTest.picture(app, "person.png", 300, 400);
        Intent edit = new ImageEditFunctionResultContract().createIntent(app,
                new ImageEditFunctionResultContract.Param(picture.getPath(), ImageEditFunctionResultContract.FUN_KOUTU));
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        // The editor starts the segment screen by itself during setup. The recorded intent is used
        // twice: to build that screen, and below as the request intent when its result is handed
        // back.
        ShadowActivity.IntentForResult opened = Shadows.shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(SegmentActivity.class.getName(), opened.intent.getComponent().getClassName());

        SegmentActivity segment = Robolectric.buildActivity(SegmentActivity.class, opened.intent).setup().get();
        SegmentView marks = segment.findViewById(R.id.segmentView);
        // Blocks until the segment view's revoke list holds an entry, so the confirm click below
        // acts on marked content.
        CardActivityTest.waitFor(() -> !marks.getRevokeList().isEmpty());
        segment.findViewById(R.id.btnRight).performClick();

        ShadowActivity shadow = Shadows.shadowOf(segment);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String cutout = shadow.getResultIntent().getStringExtra("_param_segment_path");
        Bitmap bitmap = BitmapFactory.decodeFile(cutout);
        assertEquals(300, bitmap.getWidth());
        // The cut-out keeps the 300 px source width. At (150, 200), the centre of the 300×400
        // picture, the pixel's top byte (its alpha) must be 0xFF, fully opaque where the person
        // is.
        assertEquals("the person is kept", 0xFF, bitmap.getPixel(150, 200) >>> 24);
        // The segment screen's result goes back to the editor with the original request intent.
        // The editor's first collage item must then hold the cut-out path, and the last check
        // shows that this is a new file, not the input.
        Shadows.shadowOf(editor).receiveResult(opened.intent, Activity.RESULT_OK, shadow.getResultIntent());
        assertEquals(cutout, editor.getImageInfo().getCollageInfos().get(0).getMediaPath());
        assertFalse(cutout.equals(picture.getPath()));
    }

    /** The segmentation task can end before the frame's thread waits for it: that thread goes on with the mask. */
    @Test
    public void aFrameWhoseSegmentationEndsBeforeItsThreadWaitsIsDrawnWithTheMask() throws Exception {
        // The image is flagged with segment 1, and the frame carries texture 7 at 64×48; 7 is the
        // value the last check must not see returned.
        ImageOb person = new ImageOb();
        person.setSegment(1);
        ExtraDrawFrame frame = new ExtraDrawFrame();
        frame.textureId = 7;
        frame.width = 64;
        frame.height = 48;
        SegmentProcessor processor = new SegmentProcessor() {
            @Override
            public void init(int type, String modelName, String assetsFolder) {
            }

            @Override
            public void process(Bitmap bitmap, MaskBitmapCallback callback) {
                // The mask is a fully opaque white bitmap of the input's size. The callback fires
                // inside process, so the mask exists before any caller can start waiting on it.
                Bitmap mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                mask.eraseColor(0xFFFFFFFF);
                callback.onMaskBitmap(mask);
            }

            @Override
            public void release() {
            }
        };
        SegmentRenderer renderer = new SegmentRenderer();

        // Carries drawFrame's return value from the GL thread to the test thread; it stays 0 if
        // drawFrame never returns.
        AtomicLong drawn = new AtomicLong();
        Thread gl = new Thread(() -> {
            renderer.prepare(frame);
            drawn.set(renderer.drawFrame(false, frame, 1, true, person, () -> processor, null));
        });
        // Daemon, so a thread stuck in a wait cannot keep the JVM running after the test fails.
        gl.setDaemon(true);
        // The pool's one worker is busy, so the task runs at once on the frame's thread, before that thread waits.
        CallerRunsPool.run(() -> {
            gl.start();
            // The join is capped at one minute. If drawFrame blocks for ever, the thread is still
            // alive and the first assertion fails instead of the test hanging.
            gl.join(TimeUnit.MINUTES.toMillis(1));
        });
        assertFalse("the frame's thread waits for ever", gl.isAlive());
        // 0 means no value was stored, and 7 means the input texture came back unchanged; any
        // other value counts as output from the mask pass.
        assertFalse("the frame is drawn through the mask", drawn.get() == 0 || drawn.get() == frame.textureId);
    }
}

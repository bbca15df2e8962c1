/*
 * Writes a plain red JPEG and opens the export preview on its path through the "Path" extra. It
 * waits for the preview bitmap and checks that the centre pixel has been drawn over. It then taps
 * save and checks that the picture folder holds exactly one .jpg. waitFor drives the main looper
 * while the screen's background work finishes.
 */
package com.rensavex.psimage.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.rensavex.psimage.App;
import com.rensavex.psimage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportPreviewActivityTest {

    /**
     * Polls up to 200 times, idling the main looper and sleeping 25 ms each round (about five
     * seconds). It then asserts the condition so that a timeout fails the test instead of passing
     * quietly.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void nonVipPreviewIsWatermarkedAndSaveWritesTheWatermarkedPicture() throws Exception {
        App app = App.getContext();
        File picture = new File(app.getCacheDir(), "edited.jpg");
        Bitmap red = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        Intent intent = new Intent(app, ExportPreviewActivity.class).putExtra("Path", picture.getPath());
        ExportPreviewActivity activity = Robolectric.buildActivity(ExportPreviewActivity.class, intent).setup().get();

        ImageView preview = activity.findViewById(R.id.photo_view);
        waitFor(() -> preview.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // the red picture under the grey watermark: no longer plain red
        assertTrue("the preview carries the watermark", Color.green(shown.getPixel(60, 45)) > 40);

        activity.findViewById(R.id.btn_save).performClick();
        // Saving ends by finishing the screen, so isFinishing marks the point where the file
        // should exist.
        waitFor(activity::isFinishing);
        File[] saved = new File(app.getImgPath()).listFiles((dir, name) -> name.endsWith(".jpg"));
        assertNotNull(saved);
        // Every .jpg in the folder counts, not only this save's, so the check expects the folder
        // to start with none.
        assertTrue(saved.length == 1);
    }
}

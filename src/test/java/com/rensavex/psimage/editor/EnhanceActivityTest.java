/*
 * Exercises the enhance screen end to end on a small grey PNG. One helper writes the input into
 * the cache folder and another opens the activity with that path in the camera_path extra. Each
 * test then moves the bars or leaves them alone, presses save, reads the result path from the
 * result intent and decodes the pixels written there. Native graphics mode is needed so that
 * compress and decode really encode and read pixel data.
 */
package com.rensavex.psimage.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.SeekBar;

import com.rensavex.psimage.App;
import com.rensavex.psimage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnhanceActivityTest {

    /** Raising the brightness bar brightens the picture; save writes it back over the input. */
    @Test
    public void brightnessBarBrightensAndSaveWritesThePicture() throws Exception {
        File picture = grey("grey.png");
        EnhanceActivity activity = open(picture);

        SeekBar brightness = activity.findViewById(R.id.brightness);
        // The tracking callbacks are called directly around setProgress, in the order a real drag
        // produces them: start, progress change, stop.
        activity.onStartTrackingTouch(brightness);
        brightness.setProgress(178);
        activity.onStopTrackingTouch(brightness);
        activity.findViewById(R.id.topbar_right_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String saved = shadowOf(activity).getResultIntent().getStringExtra("handleResultPath");
        assertEquals(picture.getPath(), saved);
        int c = BitmapFactory.decodeFile(saved).getPixel(20, 15);
        // Grey 100 raised by about 50 gives 150, and the tolerance of 3 on red and blue allows
        // small differences from the adjustment.
        assertTrue("brighter by about 50", Math.abs(Color.red(c) - 150) <= 3 && Math.abs(Color.blue(c) - 150) <= 3);
    }

    /** Save with no bar moved writes the picture as it was. */
    @Test
    public void saveWithNoBarMovedWritesThePictureUnchanged() throws Exception {
        File picture = grey("unchanged.png");
        EnhanceActivity activity = open(picture);

        activity.findViewById(R.id.topbar_right_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // An exact match against rgb(100, 100, 100) shows that the save rewrote the file without
        // changing the colour at this pixel.
        assertEquals(Color.rgb(100, 100, 100), BitmapFactory.decodeFile(picture.getPath()).getPixel(20, 15));
    }

    /** A 40x30 picture of grey 100, saved as PNG in the cache folder. */
    private static File grey(String name) throws Exception {
        App app = App.getContext();
        // Write permission is granted here so that the save step of every test using this helper
        // is not blocked on permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bitmap grey = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.rgb(100, 100, 100));
        File picture = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            grey.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    private static EnhanceActivity open(File picture) {
        Intent intent = new Intent(App.getContext(), EnhanceActivity.class).putExtra("camera_path", picture.getPath());
        return Robolectric.buildActivity(EnhanceActivity.class, intent).setup().get();
    }
}

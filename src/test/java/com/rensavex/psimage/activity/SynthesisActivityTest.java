/*
 * One Robolectric test of SynthesisActivity, using native graphics so bitmaps hold real pixels. A
 * red 60x40 PNG is written to the cache directory and passed through SynthesisActivity.Launcher.
 * The recorded Intent then builds the activity. The test waits for the picture to reach the
 * MagicImageView, opens the filter list and taps its second entry.
 */
package com.rensavex.psimage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.rensavex.psimage.App;
import com.rensavex.psimage.R;
import com.zero.magicshow.core.widget.MagicImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SynthesisActivityTest {

    /** Launched with a picture, the screen shows it in the filter view; a tapped filter draws the picture through it. */
    @Test
    public void showsThePictureAndAppliesTheTappedFilter() throws Exception {
        Application app = (Application) App.getContext();
        File picture = new File(app.getCacheDir(), "synthesis.png");
        // A single solid colour makes the filter check a matter of comparing one pixel's channels.
        Bitmap red = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SynthesisActivity.Launcher.launch(app, picture.getPath());
        Intent intent = shadowOf(app).getNextStartedActivity();
        SynthesisActivity activity = Robolectric.buildActivity(SynthesisActivity.class, intent).setup().get();

        MagicImageView magic = activity.findViewById(R.id.magic_image);
        // The picture loads asynchronously. This loop runs at most 250 rounds of 20 ms looper time
        // plus a 20 ms sleep, and stops as soon as the view holds a bitmap.
        for (int i = 0; i < 250 && magic.getBitmap() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertNotNull(magic.getBitmap());
        // A width of 60 matches the width of the picture that was written.
        assertEquals(60, magic.getBitmap().getWidth());

        activity.findViewById(R.id.qib_filter).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        RecyclerView filters = activity.findViewById(R.id.recycler_synthesis_filter);
        // The filter list only fills after the qib_filter click and the looper time above. Adapter
        // position 1 is the second filter.
        filters.findViewHolderForAdapterPosition(1).itemView.performClick();
        magic.i();
        int pixel = magic.getBitmap().getPixel(30, 20);
        // Pure red is (255, 0, 0). Equal red, green and blue at the centre (30, 20) mean the drawn
        // picture is now grey, so the filter at position 1 must remove the colour.
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(Color.red(pixel), Color.blue(pixel));
    }
}

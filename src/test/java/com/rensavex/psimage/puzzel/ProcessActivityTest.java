/*
 * Draws ProcessActivity's collage view into a bitmap and checks pixel colours. picture() writes
 * solid-colour PNGs to the cache and returns their paths, which go into the launch intent. The
 * view is then measured, laid out and drawn by hand.
 */
package com.rensavex.psimage.puzzel;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.rensavex.psimage.App;
import com.rensavex.psimage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Native graphics mode gives bitmaps real pixels, so compressing, decoding and drawing produce
 * colours that getPixel can read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProcessActivityTest {

    /**
     * Writes a 40x40 PNG of one colour into the app cache and returns its path; PNG is lossless,
     * so the colour survives exactly for equality checks.
     */
    private static String picture(String name, int color) throws Exception {
        File file = new File(App.getContext().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Two pictures are laid into the collage side by side: the first on the left, the second on the right. */
    @Test
    public void laysOutTwoPicturesSideBySide() throws Exception {
        ArrayList<String> imgs = new ArrayList<>();
        imgs.add(picture("left.png", Color.RED));
        imgs.add(picture("right.png", Color.BLUE));
        // The extras match what the grid sends for its first layout: type 1, two pieces, theme 0,
        // pictures in order.
        Intent intent = new Intent(App.getContext(), ProcessActivity.class)
                .putExtra("type", 1).putExtra("piece_size", 2).putExtra("theme_id", 0).putStringArrayListExtra("imgs", imgs);
        ProcessActivity activity = Robolectric.buildActivity(ProcessActivity.class, intent).setup().get();

        View puzzle = activity.findViewById(R.id.puzzle_view);
        // A fixed 200x100 size gives each half a width of 100 px.
        puzzle.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        puzzle.layout(0, 0, 200, 100);
        Bitmap shown = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        puzzle.draw(new Canvas(shown));
        // Each sample is at the centre of a half, (50,50) in columns 0-99 and (150,50) in columns
        // 100-199, away from the middle seam.
        assertEquals(Color.RED, shown.getPixel(50, 50));
        assertEquals(Color.BLUE, shown.getPixel(150, 50));
    }
}

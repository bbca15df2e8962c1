/*
 * Checks the mosaic screen by painting a red and blue checkerboard, opening the activity on it,
 * dragging a horizontal stroke across the middle of the mosaic view, saving, and decoding the file
 * named in the result intent. A small touch helper sends each event and then recycles it. A colour
 * test tells pixels that blend both board colours apart from the pure board colours.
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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MosaicActivityTest {

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and the meta state is 0; the event goes back to
        // the pool after dispatch.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    private static boolean mixed(int c) {
        // Pure red or pure blue has one of these two channels at 0, so only a pixel that blends
        // both colours, as a mosaic block laid over the board does, passes.
        return Color.red(c) > 60 && Color.blue(c) > 60;
    }

    /** A stroke across a red/blue checkerboard turns the stroked band into mosaic blocks; save writes it back. */
    @Test
    public void strokeAppliesMosaicAndSaveWritesThePicture() throws Exception {
        App app = App.getContext();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bitmap board = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 160; y++) {
            for (int x = 0; x < 200; x++) {
                // Halving x and y makes each check a 2x2 block: pixels (0,0) to (1,1) sum to 0 and
                // are red, while (2,0) sums to 1 and is blue.
                board.setPixel(x, y, ((x / 2 + y / 2) % 2 == 0) ? Color.RED : Color.BLUE);
            }
        }
        File picture = new File(app.getCacheDir(), "board.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            board.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, MosaicActivity.class).putExtra("camera_path", picture.getPath());
        MosaicActivity activity = Robolectric.buildActivity(MosaicActivity.class, intent).setup().get();

        View mosaic = activity.findViewById(R.id.mosaic);
        float y = mosaic.getHeight() / 2f;
        // The stroke runs from 10% to 90% of the view's width at half its height, with one point
        // in the middle.
        touch(mosaic, MotionEvent.ACTION_DOWN, mosaic.getWidth() * 0.1f, y);
        touch(mosaic, MotionEvent.ACTION_MOVE, mosaic.getWidth() * 0.5f, y);
        touch(mosaic, MotionEvent.ACTION_MOVE, mosaic.getWidth() * 0.9f, y);
        touch(mosaic, MotionEvent.ACTION_UP, mosaic.getWidth() * 0.9f, y);

        activity.findViewById(R.id.topbar_right_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String saved = shadowOf(activity).getResultIntent().getStringExtra("handleResultPath");
        assertEquals(picture.getPath(), saved);
        Bitmap result = BitmapFactory.decodeFile(saved);
        assertTrue("the stroked band is mosaic", mixed(result.getPixel(100, 80)));
        int corner = result.getPixel(0, 0);
        assertTrue("the rest is untouched", corner == Color.RED || corner == Color.BLUE);
    }
}

/*
 * A Robolectric test of AlRepairActivity for tool index 2. A 100x100 white PNG with a black 10x10
 * spot is opened through AlRepairActivity.Companion.show. A drag then marks a rectangle over the
 * spot on repair_view, and repair_make sends the picture to the local server. The previewed result
 * must be pure white at the centre. touch dispatches single-pointer events directly to the view,
 * with no gesture framework involved.
 */
package com.rensavex.psimage.activity.al;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rensavex.psimage.App;
import com.rensavex.psimage.R;
import com.rensavex.psimage.entity.AlToolModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlRepairActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("psimage.server.url", StandInServer.shared().url());
    }

    /**
     * The down time and the event time are both now, with metaState 0. The obtained event is
     * recycled once it has been dispatched.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A rectangle drawn over a black spot on a white picture is sent for inpainting and comes back white. */
    @Test
    public void markedSpotIsRepaired() throws Exception {
        App app = App.getContext();
        Bitmap spotted = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        spotted.eraseColor(Color.WHITE);
        // The spot covers pixels 45 to 54 on both axes, so the (50, 50) checked at the end lies
        // inside it.
        for (int y = 45; y < 55; y++) {
            for (int x = 45; x < 55; x++) {
                spotted.setPixel(x, y, Color.BLACK);
            }
        }
        File picture = new File(app.getCacheDir(), "spotted.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            spotted.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = AlRepairActivity.Companion.show(app, picture.getPath(), AlToolModel.CREATOR.loadData().get(2));
        AlRepairActivity activity = Robolectric.buildActivity(AlRepairActivity.class, intent).setup().get();
        View repair = activity.findViewById(R.id.repair_view);
        // 100 rounds of idling plus a 10 ms sleep give the picture time to load and the view time
        // to be laid out, because its width and height are read next.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // a drag from a quarter to three quarters of the view, across the middle of the fitted picture
        float w = repair.getWidth(), h = repair.getHeight();
        // If the square picture fills the view's width and is centred vertically, a view 1080 wide
        // gives a drag from (270, h/2 - 270) to (810, h/2 + 270). That is a square half the
        // picture's size around its centre, covering the spot.
        touch(repair, MotionEvent.ACTION_DOWN, w * 0.25f, h / 2 - w * 0.25f);
        touch(repair, MotionEvent.ACTION_MOVE, w * 0.75f, h / 2 + w * 0.25f);
        touch(repair, MotionEvent.ACTION_UP, w * 0.75f, h / 2 + w * 0.25f);

        activity.findViewById(R.id.repair_make).performClick();
        Intent preview = null;
        for (int i = 0; i < 400 && preview == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
            preview = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("the repaired picture is previewed", preview);
        Bitmap result = BitmapFactory.decodeFile(preview.getStringExtra("path"));
        // The exact value Color.WHITE is required, so any trace of the black spot left at the
        // centre fails the test.
        assertEquals(Color.WHITE, result.getPixel(50, 50));
    }
}

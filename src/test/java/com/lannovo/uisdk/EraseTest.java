package com.lannovo.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lannovo.api.ActivityResultContract.ImageEditEraseResultContract;
import com.lannovo.uisdk.ui.home.ErasePenActivity;

import com.alvaza.PECore;
import com.lannovo.api.SdkEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraseTest {

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void erasingAMarkedSpotFillsItFromItsSurroundingsAndReturnsTheNewPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PECore.initialize(app, "app-key", "app-token", "", false);
        SdkEntry.init(app, null);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        for (int x = 90; x < 110; x++) {
            for (int y = 90; y < 110; y++) {
                bitmap.setPixel(x, y, Color.BLACK);
            }
        }
        File file = new File(app.getCacheDir(), "spot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageEditEraseResultContract contract = new ImageEditEraseResultContract();
        Intent intent = contract.createIntent(app, file.getPath());
        ErasePenActivity activity = Robolectric.buildActivity(ErasePenActivity.class, intent).setup().get();
        View doodle = activity.findViewById(R.id.doodleView);
        CardActivityTest.waitFor(() -> doodle.getVisibility() == View.VISIBLE && doodle.getWidth() > 0);
        // the pen panel follows the marking 200 ms after the screen is made: from then on a mark shows enlarged
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        float cx = doodle.getWidth() / 2f;
        float cy = doodle.getHeight() / 2f;
        touch(doodle, MotionEvent.ACTION_DOWN, cx - 5, cy);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.floatSegmentView).getVisibility());
        touch(doodle, MotionEvent.ACTION_MOVE, cx + 5, cy);
        touch(doodle, MotionEvent.ACTION_UP, cx + 5, cy);
        activity.findViewById(R.id.ivSure).performClick();
        CardActivityTest.waitFor(activity::isFinishing);

        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String erased = contract.parseResult(shadow.getResultCode(), shadow.getResultIntent());
        assertNotNull(erased);
        assertNotEquals(file.getPath(), erased);
        assertEquals("the marked spot is filled from the green around it",
                Color.GREEN, BitmapFactory.decodeFile(erased).getPixel(100, 100));
    }
}

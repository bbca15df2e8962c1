/*
 * Checks the background blur screen. With PECore and SdkEntry initialised, BlurActivity is opened
 * on a 300×400 picture, a tap at (10, 10) places the sharp circle, and confirming must finish the
 * activity with RESULT_OK. The result carries a mask value and a mask file path. The decoded
 * mask's alpha must be high at the corner and zero at the centre.
 */
package com.lannovo.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lannovo.uisdk.ui.home.blur.BlurActivity;
import com.alvaza.models.PEImageObject;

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

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurTest {

    @Test
    public void placingTheSharpCircleReturnsABlurMaskBlurredOutsideAndSharpInside() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PECore.initialize(app, "app-key", "app-token", "", false);
        SdkEntry.init(app, null);
        File picture = CardActivityTest.picture(app, "portrait.png", 300, 400);
        Intent intent = BlurActivity.createIntent(app, new PEImageObject(app, picture.getPath()), false);
        BlurActivity activity = Robolectric.buildActivity(BlurActivity.class, intent).setup().get();

        View blurView = activity.findViewById(R.id.blurView);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap rather than a drag.
        blurView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        blurView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        activity.findViewById(R.id.btnRight).performClick();

        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        // The extra's default is 0, so a missing extra also fails the check.
        assertEquals(0.05f, result.getFloatExtra("_param_bg_blur_mask_value", 0), 0.001f);
        Bitmap mask = BitmapFactory.decodeFile(result.getStringExtra("_param_bg_blur_mask_path"));
        assertEquals(300, mask.getWidth());
        // The unsigned shift keeps only the alpha byte of the ARGB pixel, as 0 to 255; above 200
        // counts as blurred.
        assertTrue("blurred at the corner", (mask.getPixel(0, 0) >>> 24) > 200);
        // The centre (150, 200) of the 300×400 mask must have alpha exactly 0.
        assertEquals("sharp in the middle", 0, mask.getPixel(150, 200) >>> 24);
    }
}

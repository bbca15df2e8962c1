/*
 * Robolectric tests of the pen eraser on a green 200x200 picture with a black spot at x and y
 * 90..109. The first test draws a short stroke across the doodle view's centre, confirms, and
 * checks that pixel (100, 100) of the returned file is green and that the file differs from the
 * input. The second test sends synthetic two-pointer events to the zoom layout and reads the
 * activity's private currentObject field by reflection to check the picture's shown width. touch
 * and twoFingers build the MotionEvents; openEraser creates the picture, starts the activity and
 * advances the clock so that marks show the enlarged panel.
 */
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
import com.alvaza.models.PEImageObject;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraseTest {

    /**
     * Builds a single-pointer event whose down time and event time are both the current uptime and
     * whose meta state is 0, then dispatches it. The coordinates are in the view's own pixels.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** The eraser opened on a green 200x200 picture with a black spot in its middle. */
    private static ErasePenActivity openEraser(File file) throws Exception {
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
        // The PNG is written before the intent is built, because the activity reads the picture
        // from this path when it starts.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new ImageEditEraseResultContract().createIntent(app, file.getPath());
        ErasePenActivity activity = Robolectric.buildActivity(ErasePenActivity.class, intent).setup().get();
        View doodle = activity.findViewById(R.id.doodleView);
        CardActivityTest.waitFor(() -> doodle.getVisibility() == View.VISIBLE && doodle.getWidth() > 0);
        // the pen panel follows the marking 200 ms after the screen is made: from then on a mark shows enlarged
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return activity;
    }

    @Test
    public void erasingAMarkedSpotFillsItFromItsSurroundingsAndReturnsTheNewPicture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "spot.png");
        ErasePenActivity activity = openEraser(file);
        View doodle = activity.findViewById(R.id.doodleView);
        ImageEditEraseResultContract contract = new ImageEditEraseResultContract();

        // The stroke runs 10 px horizontally through the doodle view's centre, where the test
        // expects the middle of the picture, and so the spot, to be shown.
        float cx = doodle.getWidth() / 2f;
        float cy = doodle.getHeight() / 2f;
        touch(doodle, MotionEvent.ACTION_DOWN, cx - 5, cy);
        // This is checked right after ACTION_DOWN and before any move, which only passes because
        // openEraser already idled past the 200 ms delay.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.floatSegmentView).getVisibility());
        touch(doodle, MotionEvent.ACTION_MOVE, cx + 5, cy);
        touch(doodle, MotionEvent.ACTION_UP, cx + 5, cy);
        // Confirming after ACTION_UP applies the mark that was drawn; the activity then finishes
        // with the erased picture as its result.
        activity.findViewById(R.id.ivSure).performClick();
        CardActivityTest.waitFor(activity::isFinishing);

        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // parseResult turns the result code and intent into the saved file's path.
        String erased = contract.parseResult(shadow.getResultCode(), shadow.getResultIntent());
        assertNotNull(erased);
        assertNotEquals(file.getPath(), erased);
        assertEquals("the marked spot is filled from the green around it",
                Color.GREEN, BitmapFactory.decodeFile(erased).getPixel(100, 100));
    }

    /**
     * Builds one event carrying two pointers on the line y = 100 at x = 100 - spread and x = 100 +
     * spread, so the fingers are 2 * spread apart. With spread 20 they are 40 apart, and with 40
     * they are 80 apart. The trailing obtain arguments set meta state, button state, device id,
     * edge flags, source and flags to 0 and both precisions to 1.
     */
    private static MotionEvent twoFingers(int action, float spread) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            // Ids 1 and 2 rather than 0 and 1 mean a pointer's id differs from its index in the
            // event, which is the situation the test's comment describes.
            ids[i].id = i + 1;
            at[i].x = 100 + (i == 0 ? -spread : spread);
            at[i].y = 100;
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void theTwoFingersLeftOfAThreeFingerTouchZoomThePicture() throws Exception {
        ErasePenActivity activity = openEraser(new File(RuntimeEnvironment.getApplication().getCacheDir(), "zoom.png"));
        View zoom = activity.findViewById(R.id.zoomLayout);
        // the first of three fingers has lifted: the two left carry the pointer ids 1 and 2
        zoom.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20));
        // The move widens the spread from 20 to 40, doubling the distance between the fingers from
        // 40 to 80.
        zoom.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 40));
        // Reflection reads a private field by name, so renaming currentObject in the activity
        // breaks this line at run time.
        PEImageObject picture = ReflectionHelpers.getField(activity, "currentObject");
        assertEquals(2f, picture.getShowRectF().width(), 0.01f);
    }
}

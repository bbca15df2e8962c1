/*
 * Robolectric tests for the card screen, plus three static helpers that the other test classes
 * reuse. picture writes a solid blue PNG of a given size into the app cache. openTool builds an
 * editor on that picture, opened at a chosen tool. waitFor polls a condition while pumping the
 * main looper. The card test sends a 400 by 200 picture with a 295 by 413 card size through
 * CardContract and checks the preview's proportion. It then taps the right toolbar button, waits
 * for the activity to finish and decodes the returned file to check its exact pixel size.
 */
package com.lannovo.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.alvaza.BaseVirtual;
import com.lannovo.api.ActivityResultContract.CardContract;
import com.lannovo.api.ActivityResultContract.CardInput;
import com.lannovo.api.ActivityResultContract.ImageEditFunctionResultContract;
import com.lannovo.uisdk.ui.card.CardActivity;
import com.lannovo.uisdk.ui.home.EditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardActivityTest {

    /**
     * Writes a width by height ARGB_8888 bitmap filled blue as a PNG under the app's cache
     * directory and returns the file. A file with the same name is truncated and rewritten, so
     * callers that pass the same name share one file. PNG is lossless, so the quality of 100 has
     * no effect.
     */
    static File picture(Application app, String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The editor as a home tool opens it: on the picture, at the tool's panel. */
    static EditActivity openTool(Application app, File picture, int function) {
        Intent intent = new ImageEditFunctionResultContract().createIntent(app,
                new ImageEditFunctionResultContract.Param(picture.getPath(), function));
        // setup() takes the activity through create, start and resume. The 200 ms idle afterwards
        // runs main-looper work the editor posts during start-up, before the caller inspects it.
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return activity;
    }

    /**
     * Polls up to 200 times, each time advancing the main looper's clock by 25 ms and sleeping 25
     * ms of real time so that background threads can post back. That allows about 5 s of real time
     * in all. The final assert fails the test if the condition is still false.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void cardScreenShowsThePictureCutToTheCardAndSavesItAtTheCardSize() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File wide = picture(app, "wide.png", 400, 200);
        Intent intent = new CardContract().createIntent(app, new CardInput(wide.getPath(), new BaseVirtual.Size(295, 413)));
        CardActivity activity = Robolectric.buildActivity(CardActivity.class, intent).setup().get();

        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.preview)).getDrawable()).getBitmap();
        // The 400 by 200 source has a ratio of 2.0, while the card's ratio is 295/413 ≈ 0.714. A
        // preview within 0.02 of 0.714 shows the picture now has the card's proportion, not the
        // source's.
        assertEquals("cut to the card's proportion", 295f / 413f, shown.getWidth() * 1f / shown.getHeight(), 0.02f);

        activity.findViewById(R.id.btnRight).performClick();
        // The result is read only once the activity is finishing, which waitFor polls for while
        // letting posted work run.
        waitFor(activity::isFinishing);
        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The same contract that built the launch intent turns the result code and intent back
        // into the saved file's path.
        String path = new CardContract().parseResult(shadow.getResultCode(), shadow.getResultIntent());
        assertNotNull(path);
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The decoded file has the card's exact pixel size, not the source's 400 by 200.
        assertEquals(295, saved.getWidth());
        assertEquals(413, saved.getHeight());
    }
}

/*
 * Robolectric tests of the erase screen's person and text panels. open writes a green 200x200 PNG
 * with a 20x20 black spot to the cache, starts ErasePenActivity on it through the erase contract,
 * and waits for the doodle view to be laid out. Each test clicks one panel's radio button, and
 * eraseAndSave then runs the erase and confirm flow and decodes the returned picture. The person
 * panel should fill the spot with green, while the text panel should leave it black. open must run
 * before eraseAndSave, because eraseAndSave reads the file field that open sets.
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
import android.view.View;
import android.view.ViewGroup;

import com.alvaza.PECore;
import com.lannovo.api.ActivityResultContract.ImageEditEraseResultContract;
import com.lannovo.api.SdkEntry;
import com.lannovo.uisdk.ui.home.ErasePenActivity;
import com.lannovo.uisdk.ui.home.erase.widget.MaskImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** The erase screen's text and person panels: a box over the picture, erased with "go". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ErasePanelTest {
    /**
     * One contract serves both directions: open uses it to build the launch intent, and
     * eraseAndSave uses it to parse the activity's result back into a path.
     */
    private final ImageEditEraseResultContract contract = new ImageEditEraseResultContract();
    /**
     * Set by open; eraseAndSave compares the returned path against it to show that the erased
     * picture went to a new file rather than over the input.
     */
    private File file;

    /** A green picture with a black spot where the panels' first box lies. */
    private ErasePenActivity open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PECore.initialize(app, "app-key", "app-token", "", false);
        SdkEntry.init(app, null);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        // The spot covers x 90..109 and y 60..79, so the pixel the tests sample, (100, 70), lies
        // inside it.
        for (int x = 90; x < 110; x++) {
            for (int y = 60; y < 80; y++) {
                bitmap.setPixel(x, y, Color.BLACK);
            }
        }
        file = new File(app.getCacheDir(), "spot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = contract.createIntent(app, file.getPath());
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are looked up.
        ErasePenActivity activity = Robolectric.buildActivity(ErasePenActivity.class, intent).setup().get();
        View doodle = activity.findViewById(R.id.doodleView);
        // Waits until the doodle view is visible with a nonzero width, since the picture is loaded
        // and laid out after setup returns.
        CardActivityTest.waitFor(() -> doodle.getVisibility() == View.VISIBLE && doodle.getWidth() > 0);
        return activity;
    }

    /**
     * Returns the first direct child of contentViewLayout that is a MaskImageView, or null when
     * there is none. eraseAndSave relies on both outcomes: a non-null result means the box is
     * shown, and null means it has gone.
     */
    private static MaskImageView overlay(ErasePenActivity activity) {
        ViewGroup parent = activity.findViewById(R.id.contentViewLayout);
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof MaskImageView) {
                return (MaskImageView) parent.getChildAt(i);
            }
        }
        return null;
    }

    /** Goes with the box, then confirms the screen; the erased picture. */
    private Bitmap eraseAndSave(ErasePenActivity activity) throws Exception {
        View go = activity.findViewById(R.id.btnGo);
        // Clicking before both the box exists and go is enabled would do nothing, so the test
        // waits for both conditions.
        CardActivityTest.waitFor(() -> overlay(activity) != null && go.isEnabled());
        go.performClick();
        // The box overlay being removed is taken as the sign that the erase finished; confirming
        // earlier would save the unerased picture.
        CardActivityTest.waitFor(() -> overlay(activity) == null);
        activity.findViewById(R.id.ivSure).performClick();
        CardActivityTest.waitFor(activity::isFinishing);
        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String erased = contract.parseResult(shadow.getResultCode(), shadow.getResultIntent());
        assertNotNull(erased);
        // A result equal to the input path would mean the screen returned the original file.
        assertNotEquals(file.getPath(), erased);
        return BitmapFactory.decodeFile(erased);
    }

    @Test
    public void personPanelErasesThePersonInsideTheBox() throws Exception {
        ErasePenActivity activity = open();
        // Selecting the person radio button picks the panel whose box erase is checked below at
        // the spot's centre.
        activity.findViewById(R.id.rbErasePerson).performClick();
        assertEquals("the person in the box is filled from the green around it",
                Color.GREEN, eraseAndSave(activity).getPixel(100, 70));
    }

    @Test
    public void textPanelErasesOnlyRecognisedTextInsideTheBox() throws Exception {
        ErasePenActivity activity = open();
        activity.findViewById(R.id.rbEraseText).performClick();
        assertEquals("no text is recognised, so the spot stays",
                Color.BLACK, eraseAndSave(activity).getPixel(100, 70));
    }
}

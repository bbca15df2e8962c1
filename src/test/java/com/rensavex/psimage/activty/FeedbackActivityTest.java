/*
 * Builds the feedback screen through Robolectric and checks that pressing submit with nothing
 * typed shows the expected toast and finishes the activity.
 */
package com.rensavex.psimage.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.rensavex.psimage.App;
import com.rensavex.psimage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    /** Submit thanks the user and closes the screen. */
    @Test
    public void submitThanksAndCloses() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(App.getContext(), FeedbackActivity.class)).setup().get();
        activity.findViewById(R.id.submit).performClick();
        // The toast text is compared exactly, so any change to the thanks text breaks this test.
        assertEquals("谢谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}

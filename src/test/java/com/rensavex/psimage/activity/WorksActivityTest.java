/*
 * A Robolectric test of WorksActivity. It creates two picture files and a text file in the app's
 * image folder and expects the list to show only the two pictures. It then checks the first item,
 * taps the top bar's right image, confirms the dialog, and expects one item left and exactly one
 * of the two files gone. withText finds the confirm button by its label, because the test has no
 * id for it.
 */
package com.rensavex.psimage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensavex.psimage.App;
import com.rensavex.psimage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WorksActivityTest {

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The wait runs at most 200 rounds of idling the main looper plus a 25 ms sleep. The final
        // assert fails the test on a timeout.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * A depth-first search that returns the first TextView whose text equals text, or null.
     * contentEquals compares against the CharSequence, which need not be a String.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The screen lists the saved pictures; the checked one is deleted from the folder and the list. */
    @Test
    public void listsTheWorksAndDeletesTheCheckedOne() throws Exception {
        File dir = new File(App.getContext().getImgPath());
        dir.mkdirs();
        File first = new File(dir, "work1.jpg");
        File second = new File(dir, "work2.png");
        first.createNewFile();
        second.createNewFile();
        // The expected count of 2 below means this .txt file must be left out of the list.
        new File(dir, "notes.txt").createNewFile();
        WorksActivity activity = Robolectric.buildActivity(WorksActivity.class, new Intent(App.getContext(), WorksActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_works);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Without this measure and layout, the RecyclerView has no child views to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        list.getChildAt(0).findViewById(R.id.iv_works_check).performClick();
        activity.findViewById(R.id.top_bar_right_image).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // "确定" is the label of the dialog's confirm button.
        withText(dialog.getWindow().getDecorView(), "确定").performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The test does not fix which work sits at position 0, so it only requires that exactly
        // one of the two files still exists.
        assertTrue(first.exists() != second.exists());
    }
}

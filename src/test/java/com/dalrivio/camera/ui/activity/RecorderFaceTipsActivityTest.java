/*
 * Robolectric test of the tips screen. It builds the screen from newInstance and checks that the
 * pager holds five pages and that the title text is set. It then moves to the next page with the
 * button, and calls next() from the last page to show that paging wraps back to the first.
 */
package com.dalrivio.camera.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.rensavex.psimage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ID-photo tips, opened by the face camera's tip contract intent. */
@RunWith(RobolectricTestRunner.class)
public class RecorderFaceTipsActivityTest {

    /** The five tips page on; the last page's button goes back to the first. */
    @Test
    public void pagesThroughTheTips() {
        RecorderFaceTipsActivity screen = Robolectric.buildActivity(RecorderFaceTipsActivity.class,
                RecorderFaceTipsActivity.newInstance(RuntimeEnvironment.getApplication())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The pager's adapter count is the number of tips; the test expects 5.
        ViewPager2 pager = screen.findViewById(R.id.vpTips);
        assertEquals(5, pager.getAdapter().getItemCount());
        assertEquals(screen.getString(R.string.camera_face_tip_title),
                ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());

        screen.findViewById(R.id.next).performClick();
        // The page change from the click takes effect once the main looper is idled, so the index
        // is read after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        // With smoothScroll false, the pager jumps straight to index 4, the last of five pages,
        // with no animation to wait out.
        pager.setCurrentItem(4, false);
        // Calling next() on the last page wraps the index around, from 4 back to 0.
        screen.next();
        assertEquals(0, pager.getCurrentItem());
    }
}

/*
 * Hosts each page fragment directly in a freshly set up main activity and drives its list. One
 * test taps an AI tool and checks the intent that was started; the other saves a history record
 * first and checks that tapping it opens the preview. A polling helper idles the main looper
 * between short sleeps, because the history list fills in later.
 */
package com.rensavex.psimage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.rensavex.psimage.App;
import com.rensavex.psimage.R;
import com.rensavex.psimage.activity.MainActivity;
import com.rensavex.psimage.activity.PreviewActivity;
import com.rensavex.psimage.activity.al.AlProcessActivity;
import com.rensavex.psimage.entity.AlToolModel;
import com.rensavex.psimage.loginAndVip.model.SaveRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** The AI-tools version's pages, hosted by the main MainActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AiToolsFragmentsTest {

    private static MainActivity host(Fragment page) {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The page is added over the activity's content view and committed at once with commitNow,
        // so requireView works as soon as this returns; the idle then runs any posted layout work.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ShadowLooper.idleMainLooper();
        return host;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms each, about five seconds, before the final assertion fails
        // the test.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aiToolListOpensTheTappedTool() throws InterruptedException {
        shadowOf(App.getContext()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        AlToolFragment page = new AlToolFragment();
        MainActivity host = host(page);
        RecyclerView list = page.requireView().findViewById(R.id.recycler_home);

        Thread.sleep(600); // past the app-wide fast-tap window of an earlier test's tap
        // Position 1 is expected to be the tool whose title the next assertion checks.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent tool = shadowOf(host).getNextStartedActivity();
        assertEquals(AlProcessActivity.class.getName(), tool.getComponent().getClassName());
        assertEquals("动漫头像", ((AlToolModel) tool.getParcelableExtra("tools")).getTitle());
    }

    @Test
    public void historyListsASavedRecordAndPreviewsIt() throws Exception {
        SaveRecord record = new SaveRecord();
        record.setPicPath(App.getContext().getCacheDir() + "/anime.jpg");
        record.setSaveTitle("动漫头像");
        record.setSaveTime(System.currentTimeMillis());
        record.setType(13);
        // save() stores the record before the fragment is created, so the page's first load can
        // see it.
        record.save();
        AIHistoryFragment page = new AIHistoryFragment();
        MainActivity host = host(page);
        RecyclerView list = page.requireView().findViewById(R.id.recycler_drafts);
        // Exactly one row is required, so any other record left in the store would keep this wait
        // from ending.
        waitFor(() -> list.getChildCount() == 1);

        list.getChildAt(0).performClick();
        Intent preview = shadowOf(host).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(record.getPicPath(), preview.getStringExtra("path"));
        assertEquals("动漫头像", preview.getStringExtra("title"));
    }
}

/*
 * Checks the album picker against a media store the tests fill themselves: each test seeds
 * pictures, starts the album screen, waits for its background load, clicks cells laid out by hand,
 * and reads the result with the same contract that built the launch intent. A preview screen
 * started for a result is built by hand from the captured intent, and its result is passed back to
 * the album.
 */
package com.lannovo.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.lannovo.album.api.AlbumConfig;
import com.lannovo.album.api.AlbumContracts;
import com.lannovo.album.api.AlbumSdk;
import com.lannovo.album.uisdk.ui.activity.AlbumActivity;
import com.rensavex.psimage.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {
    private App app;
    private TestMediaStore store;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        // The test media store is installed before the SDK starts, so the SDK sees it from its
        // first read.
        store = TestMediaStore.install();
        app.initSdk();
        // the album of the home buttons: pictures only, up to two
        AlbumSdk.INSTANCE.setConfig(new AlbumConfig.Builder().setMaxCount(2).setQuality(2).build());
    }

    private Activity open() {
        // setup() runs create, start and resume, so the grid exists on return but may still be
        // empty while the store loads.
        return Robolectric.buildActivity(AlbumActivity.class, new AlbumContracts().createIntent(app, null))
                .setup().get();
    }

    /** Runs the main looper until the check holds: the album reads the media store in the background. */
    static void waitFor(BooleanSupplier check) throws InterruptedException {
        // The deadline is checked before each sleep; a check that already holds returns at once,
        // without idling the looper.
        long end = System.currentTimeMillis() + 10_000;
        while (!check.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // idle() runs only the tasks already posted to the main looper, so each pass lets
            // delivered background results reach the views.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void listsTheMediaStoreAndReturnsThePickedPath() throws Exception {
        File dir = new File(app.getExternalFilesDir(null), "DCIM");
        store.addPicture(dir, "older.png", 1000);
        String newer = store.addPicture(dir, "newer.png", 2000);
        Activity activity = open();
        RecyclerView grid = activity.findViewById(R.id.rvAlbum);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        // Without a measure and layout the grid binds no cells, and
        // findViewHolderForAdapterPosition would give null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // newest first: the first cell is the newer picture
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.findViewById(R.id.btnNext).performClick();

        assertTrue(activity.isFinishing());
        ShadowActivity result = shadowOf(activity);
        // Only the path of the file added with 2000, shown at position 0, comes back, although the
        // limit of two would allow both.
        assertEquals(Collections.singletonList(newer),
                new AlbumContracts().parseResult(result.getResultCode(), result.getResultIntent()));
    }

    @Test
    public void anEmptyMediaStoreShowsTheEmptyState() throws Exception {
        Activity activity = open();
        TextView empty = activity.findViewById(R.id.tvEmpty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // The adapter is set by the time the empty view shows, so the count reads zero rather than
        // failing on null.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rvAlbum)).getAdapter().getItemCount());
    }

    @Test
    public void aPictureUncheckedInThePreviewIsNotReturned() throws Exception {
        // This replaces the setUp config with editing enabled; it must come before open(), or the
        // cells would show no edit button.
        AlbumSdk.INSTANCE.setConfig(new AlbumConfig.Builder().setMaxCount(2).setQuality(2).setEnableEdit(true).build());
        File dir = new File(app.getExternalFilesDir(null), "DCIM");
        String older = store.addPicture(dir, "older.png", 1000);
        store.addPicture(dir, "newer.png", 2000);
        Activity activity = open();
        RecyclerView grid = activity.findViewById(R.id.rvAlbum);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // choose the newer picture, then open it in the preview and uncheck it there
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivEdit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow records the started activity without launching it, so the preview is built
        // here from that intent.
        android.content.Intent previewIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity preview = Robolectric.buildActivity(
                com.lannovo.album.uisdk.ui.activity.PreviewActivity.class, previewIntent).setup().get();
        ((android.widget.CheckBox) preview.findViewById(R.id.cbSelect)).setChecked(false);
        preview.findViewById(R.id.btnDone).performClick();
        ShadowActivity previewResult = shadowOf(preview);
        // The preview's own code and intent are passed back as is, so the album treats them as a
        // real return from the preview.
        shadowOf(activity).receiveResult(previewIntent, previewResult.getResultCode(), previewResult.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // then choose the older one: only it is returned
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.findViewById(R.id.btnNext).performClick();

        assertTrue(activity.isFinishing());
        ShadowActivity result = shadowOf(activity);
        assertEquals(Collections.singletonList(older),
                new AlbumContracts().parseResult(result.getResultCode(), result.getResultIntent()));
    }
}

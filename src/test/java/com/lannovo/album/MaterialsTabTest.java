/*
 * Drives the album screen's materials tab end to end under Robolectric, with server data reaching
 * the app asynchronously. A shared StandInServer is started once for the class and its URL is
 * published as a system property. The test then configures the SDK against the app's server URL
 * and opens the album on the materials tab. It waits for the server's categories and items to fill
 * the pager and list, taps the first material and confirms. The returned path is parsed through
 * AlbumContracts and compared byte for byte with the file the server serves.
 */
package com.lannovo.album;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.lannovo.album.api.AlbumConfig;
import com.lannovo.album.api.AlbumContracts;
import com.lannovo.album.api.AlbumSdk;
import com.lannovo.album.uisdk.ui.activity.AlbumActivity;
import com.rensavex.psimage.App;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MaterialsTabTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
        // Set in @BeforeClass, so the property is in place before the test method initialises the
        // SDK.
        System.setProperty("psimage.server.url", server.url());
    }

    /**
     * Polls check until it holds, failing with "timed out" after 15 seconds. Each round sleeps 20
     * ms of real time for background threads, then advances the paused main looper by 20 ms so
     * that posted callbacks and delayed UI work run. A check that is already true returns at once,
     * with no sleep.
     */
    private static void waitFor(BooleanSupplier check) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!check.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void listsTheServersMaterialsAndDownloadsOne() throws Exception {
        App app = ApplicationProvider.getApplicationContext();
        app.initSdk();
        // The configuration is set after initSdk and before the activity is built, so the album
        // screen starts with this URL, a maximum count of 2 and quality 2.
        AlbumSdk.INSTANCE.setConfig(new AlbumConfig.Builder().setUrl(app.getServerUrl()).setMaxCount(2).setQuality(2).build());
        // createIntent gets null as its input; setup().visible() runs the lifecycle through resume
        // and attaches the window, so clicks and layout behave as on a shown screen.
        Activity activity = Robolectric.buildActivity(AlbumActivity.class, new AlbumContracts().createIntent(app, null))
                .setup().visible().get();

        activity.findViewById(R.id.tvTabMaterial).performClick();
        ViewPager pager = activity.findViewById(R.id.vpMaterial);
        // the server's two categories of album materials, each a page
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        // rvMaterial exists only once a pager page has been created, so the test waits for the
        // view before reading it.
        waitFor(() -> activity.findViewById(R.id.rvMaterial) != null);
        RecyclerView materials = activity.findViewById(R.id.rvMaterial);
        // Waits for both the two items and a bound holder at position 0; without the holder,
        // findViewHolderForAdapterPosition(0) below would return null.
        waitFor(() -> materials.getAdapter() != null && materials.getAdapter().getItemCount() == 2
                && materials.findViewHolderForAdapterPosition(0) != null);

        materials.findViewHolderForAdapterPosition(0).itemView.performClick();
        // the downloaded material joins the selection like a picture of the album
        waitFor(() -> activity.findViewById(R.id.btnNext).isEnabled());
        activity.findViewById(R.id.btnNext).performClick();

        // The shadow exposes the result code and intent that the activity set when btnNext
        // finished it.
        ShadowActivity result = shadowOf(activity);
        List<String> paths = new AlbumContracts().parseResult(result.getResultCode(), result.getResultIntent());
        assertEquals(1, paths.size());
        File served = new File(StandInServer.dataDir(), "album/files/cloud_video/sky_blue.png");
        // Comparing bytes proves the returned path holds a full copy of the served file, not just
        // a file with a matching name.
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(new File(paths.get(0)).toPath()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llMaterial).getVisibility());
    }
}

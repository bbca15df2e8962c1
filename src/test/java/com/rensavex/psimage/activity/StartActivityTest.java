/*
 * Robolectric tests of the first-launch flow. StartActivity shows a PrivacyDialog until the
 * "first" flag in the "LuckyPrivacy" preferences is false. Agreeing, or any later launch, hands
 * off to LauncherActivity, which asks the local server and then moves on to MainActivity.
 * Robolectric only records a started activity and does not run it, so each test builds the next
 * activity from the Intent the previous one started. The server URL is set as a system property
 * once, before any test, so the app's requests go to StandInServer.
 */
package com.rensavex.psimage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.rensavex.psimage.R;
import com.rensavex.psimage.fragment.HomeFragment;
import com.rensavex.psimage.view.PrivacyDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // This must happen before the first setup(), because the app reads this property to decide
        // where its requests go.
        System.setProperty("psimage.server.url", StandInServer.shared().url());
    }

    private static Dialog privacyDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog only reports the most recent dialog. Returning null when that dialog is
        // another kind or is no longer showing lets a test assert that the privacy dialog is
        // absent.
        return dialog instanceof PrivacyDialog && dialog.isShowing() ? dialog : null;
    }

    /** Runs a screen (main thread and background requests) until it opens the next one, for up to 10 s. */
    static Intent nextScreen(Activity screen) throws InterruptedException {
        // Each round gives the main looper 100 ms and then sleeps 50 ms of real time. The sleep
        // lets background requests finish and post back to the main thread. After 200 rounds the
        // result is null.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent started = shadowOf(screen).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void firstStartShowsPrivacyDialogAndAgreeingReachesHome() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog dialog = privacyDialog();
        // The checks below expect the dialog closed, the start screen finishing and the launcher
        // started, all from this one click.
        dialog.findViewById(R.id.positive).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(start.isFinishing());
        Intent launcher = shadowOf(start).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), launcher.getComponent().getClassName());
        // The launcher asks the server for the ad switch, then the ad stand-in has no ad: on to home.
        Intent home = nextScreen(Robolectric.buildActivity(LauncherActivity.class, launcher).setup().get());
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // The tab segment and the pager adapter both hold two entries, and fragment 0 is the home
        // page.
        assertEquals(2, ((QMUITabSegment) main.findViewById(R.id.tab_segment)).getTabCount());
        QMUIViewPager pager = main.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof HomeFragment);
    }

    @Test
    public void disagreeingCloses() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        privacyDialog().findViewById(R.id.negtive).performClick();

        assertTrue(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());
        // The default in getBoolean is true, so a true result means disagreeing stored nothing
        // false, and the dialog would show again on the next start.
        assertTrue(start.getSharedPreferences("LuckyPrivacy", 0).getBoolean("first", true));
    }

    @Test
    public void secondStartSkipsDialog() {
        // commit writes synchronously, so the flag is already false when setup() runs
        // StartActivity's check.
        RuntimeEnvironment.getApplication().getSharedPreferences("LuckyPrivacy", 0).edit().putBoolean("first", false).commit();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

        assertNull(privacyDialog());
        assertEquals(LauncherActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}

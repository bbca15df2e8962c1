package com.rensavex.psimage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.rensavex.psimage.R;
import com.rensavex.psimage.tinet.ui.OnlineServerActivity;
import com.rensavex.psimage.tinet.ui.OnlineServerFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("psimage.server.url", StandInServer.shared().url());
    }

    private static Intent open(MainActivity main, int entry) {
        main.openDrawer2();
        main.findViewById(entry).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void drawerOpensAboutPolicyAgreementAndCustomerService() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent about = open(main, R.id.iv_about_us);
        AboutUsActivity aboutScreen = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        assertEquals("V3.0", ((TextView) aboutScreen.findViewById(R.id.tv_app_version)).getText().toString());

        Intent policy = open(main, R.id.iv_privacy);
        assertEquals(PrivacyActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals(0, policy.getIntExtra("type", -1));

        Intent agreement = open(main, R.id.iv_agreement);
        PrivacyActivity agreementScreen = Robolectric.buildActivity(PrivacyActivity.class, agreement).setup().get();
        WebView web = agreementScreen.findViewById(R.id.webView);
        assertEquals("file:///android_asset/user_agreement.html", shadowOf(web).getLastLoadedUrl());

        Intent service = open(main, R.id.iv_customer_service);
        OnlineServerActivity chat = Robolectric.buildActivity(OnlineServerActivity.class, service).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        OnlineServerFragment session = (OnlineServerFragment) chat.getSupportFragmentManager().findFragmentById(R.id.fl);
        assertEquals(5, session.getFunctions().size());
    }

    /** Taps the home screen's tab at index as a finger does (a tab answers taps, not clicks). */
    public static void tapTab(MainActivity main, int index) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_segment)).getChildAt(0);
        View tab = tabs.getChildAt(index);
        int[] at = new int[2];
        tab.getLocationInWindow(at);
        float x = at[0] + tab.getWidth() / 2f;
        float y = at[1] + tab.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = main.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappingTheDraftsTabShowsTheDraftsPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        QMUIViewPager pager = main.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());

        tapTab(main, 1);
        assertEquals(1, pager.getCurrentItem());
        tapTab(main, 0);
        assertEquals(0, pager.getCurrentItem());
    }

    /** Runs the drawer's slide to its end (Robolectric draws no frames, so its scroller is stepped here). */
    private static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    @Test
    public void backClosesTheOpenDrawerFirst() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.openDrawer2();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}

/*
 * Exercises the home screen's drawer, tabs and back handling, with the class's server URL set
 * before any screen is built. open() opens the drawer, clicks an entry and returns the intent it
 * started, which the tests hand to Robolectric to build the target screen. assertShapeWithAWord
 * renders a screen and inspects the button's pixels. tapTab sends real touch events because the
 * tabs ignore performClick. settle steps the drawer's scroller. assertShapeWithAWord and tapTab
 * are public static, so other test classes can call them.
 */
package com.rensavex.psimage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("psimage.server.url", StandInServer.shared().url());
    }

    /**
     * getNextStartedActivity takes the intent off the shadow's queue, so each call returns only
     * the screen started by this click.
     */
    private static Intent open(MainActivity main, int entry) {
        main.openDrawer();
        main.findViewById(entry).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void drawerOpensAboutPolicyAgreementAndCustomerService() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent about = open(main, R.id.iv_about_us);
        AboutUsActivity aboutScreen = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        // The about screen is built from the captured intent and must show the version text
        // "V3.0".
        assertEquals("V3.0", ((TextView) aboutScreen.findViewById(R.id.tv_app_version)).getText().toString());

        Intent policy = open(main, R.id.iv_privacy);
        assertEquals(PrivacyActivity.class.getName(), policy.getComponent().getClassName());
        // Type 0 is the privacy-policy page, which PrivacyActivityTest also opens with type 0.
        assertEquals(0, policy.getIntExtra("type", -1));

        Intent agreement = open(main, R.id.iv_agreement);
        PrivacyActivity agreementScreen = Robolectric.buildActivity(PrivacyActivity.class, agreement).setup().get();
        WebView web = agreementScreen.findViewById(R.id.webView);
        assertEquals("file:///android_asset/user_agreement.html", shadowOf(web).getLastLoadedUrl());

        Intent service = open(main, R.id.iv_customer_service);
        OnlineServerActivity chat = Robolectric.buildActivity(OnlineServerActivity.class, service).setup().get();
        // Idles so the fragment is attached before it is looked up in R.id.fl.
        shadowOf(Looper.getMainLooper()).idle();
        OnlineServerFragment session = (OnlineServerFragment) chat.getSupportFragmentManager().findFragmentById(R.id.fl);
        // The customer-service session must offer five functions.
        assertEquals(5, session.getFunctions().size());
    }

    /** The drawer's screens draw their top bar's back button (the theme's, on QMUI's white bar) as a shape with its word. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void drawerScreensShowTheirBackButton() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertShapeWithAWord(Robolectric.buildActivity(AboutUsActivity.class, open(main, R.id.iv_about_us)).setup().get(),
                R.id.qmui_topbar_item_left_back);
        assertShapeWithAWord(Robolectric.buildActivity(PrivacyActivity.class, open(main, R.id.iv_privacy)).setup().get(),
                R.id.qmui_topbar_item_left_back);
    }

    /**
     * Draws the screen (native graphics): over the button, a colour unlike the bar's around it covers a good part (the
     * shape), and within the shape other pixels make its word.
     */
    public static void assertShapeWithAWord(Activity screen, int buttonId) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        // The screenshot has the decor view's laid-out size, so the Config qualifiers above fix
        // the pixel sizes this check sees.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        View button = screen.findViewById(buttonId);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // Crops to the button's rectangle in window coordinates, which are also the screenshot's
        // coordinates because the whole decor view was drawn.
        Bitmap area = Bitmap.createBitmap(shot, at[0], at[1], button.getWidth(), button.getHeight());
        int w = area.getWidth();
        int h = area.getHeight();
        int[] px = new int[w * h];
        area.getPixels(px, 0, w, 0, 0, w, h);
        // The top-left pixel is taken as the bar's colour. Each exact colour that is not near it
        // is counted.
        Map<Integer, Integer> counts = new HashMap<>();
        for (int c : px) {
            if (!near(c, px[0])) {
                counts.merge(c, 1, Integer::sum);
            }
        }
        // The most frequent such colour is taken as the shape. If there is none, px[0] is used and
        // its count of 0 fails the next check. For example, a 100x40 button needs more than 800
        // pixels of one colour.
        int shape = counts.isEmpty() ? px[0] : counts.entrySet().stream().max(Map.Entry.comparingByValue()).get().getKey();
        assertTrue("the button's shape shows", counts.getOrDefault(shape, 0) > w * h / 5);
        // Finds the shape colour's bounding box. left and top start past the far edges, and right
        // and bottom start below zero, so the first match sets all four.
        int left = w, top = h, right = -1, bottom = -1;
        for (int i = 0; i < px.length; i++) {
            if (px[i] == shape) {
                left = Math.min(left, i % w);
                right = Math.max(right, i % w);
                top = Math.min(top, i / w);
                bottom = Math.max(bottom, i / w);
            }
        }
        // Counts pixels in the box that are not near the shape colour, which is the word. There
        // must be more than 1/25 of the box, so a 60x30 box needs more than 72.
        int word = 0;
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                word += near(px[y * w + x], shape) ? 0 : 1;
            }
        }
        assertTrue("a word on the shape", word > (right - left + 1) * (bottom - top + 1) / 25);
    }

    /**
     * Distance is the sum of the absolute red, green and blue differences, ignoring alpha. For
     * example, white against (230,230,230) gives 75, which is near, since it is under 96.
     */
    private static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b)) < 96;
    }

    /** Taps the home screen's tab at index as a finger does (a tab answers taps, not clicks). */
    public static void tapTab(MainActivity main, int index) {
        // The tab segment's first child holds the tab views, one per index.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_segment)).getChildAt(0);
        View tab = tabs.getChildAt(index);
        int[] at = new int[2];
        tab.getLocationInWindow(at);
        // The tab's centre is taken in window coordinates to match the decor view the events are
        // sent to.
        float x = at[0] + tab.getWidth() / 2f;
        float y = at[1] + tab.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = main.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down event at the same point, so the tab reads it as
        // a tap.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idles so the pager has changed page before the caller reads getCurrentItem.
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
        // Fifty steps of 20 ms give the slide one second of looper time, with the scroller
        // advanced after each step.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    @Test
    public void backClosesTheOpenDrawerFirst() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.openDrawer();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        // The first back only closes the drawer and leaves the activity running. The second back,
        // with the drawer shut, finishes it.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}

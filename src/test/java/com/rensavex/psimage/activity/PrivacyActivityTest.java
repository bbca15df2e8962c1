/*
 * Opens the policy screen with type 0 while the test server has no policy page, and checks that
 * the WebView falls back to the bundled privacy_policy.html asset. The server URL is set in the
 * psimage.server.url property once before the class runs, so the screen's request goes to that
 * server.
 */
package com.rensavex.psimage.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.rensavex.psimage.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("psimage.server.url", StandInServer.shared().url());
    }

    /** The policy asks the server for its page (api/getPolicyInfo); with none there, the bundled policy shows. */
    @Test
    public void policyWithoutServerPageShowsBundledPolicy() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyActivity.class).putExtra("type", 0);
        PrivacyActivity screen = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
        WebView web = screen.findViewById(R.id.webView);
        // The server request completes off the main thread. Each round sleeps 50 ms and then idles
        // the main looper, up to 100 rounds (about five seconds), until the web view has loaded a
        // URL.
        for (int i = 0; i < 100 && shadowOf(web).getLastLoadedUrl() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(web).getLastLoadedUrl());
    }
}

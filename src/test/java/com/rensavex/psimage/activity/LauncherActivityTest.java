/*
 * Checks the launcher against the test server whose URL is set once per class in the
 * psimage.server.url property. In the first test, a config.json in a temporary folder, named by
 * the standin.data property, decides where the launcher goes next. The second test runs the switch
 * request against a closed port, with RxJava's I/O work on the calling thread, and collects any
 * undelivered errors. restoreData clears standin.data after each test so no test's data reaches
 * the next.
 */
package com.rensavex.psimage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.rensavex.psimage.a.AppConfig;
import com.rensavex.psimage.util.FuncSwitchUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import rxhttp.wrapper.param.RxHttp;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        // Set before any activity is built, so requests made by the screens go to this URL.
        System.setProperty("psimage.server.url", StandInServer.shared().url());
    }

    @After
    public void restoreData() {
        System.clearProperty("standin.data");
    }

    /** The server marks this build's channel (huawei) "1.7": ads are off and the launcher goes on to home. */
    @Test
    public void channelWithAdsOffGoesStraightHome() throws Exception {
        File app = data.newFolder("app");
        // The config file sits in an "app" subfolder of the data root, which is what standin.data
        // points to below.
        Files.write(new File(app, "config.json").toPath(), "{\"huawei\":\"1.7\"}".getBytes("UTF-8"));
        System.setProperty("standin.data", data.getRoot().getPath());

        Intent home = StartActivityTest.nextScreen(Robolectric.buildActivity(LauncherActivity.class).setup().get());

        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(AppConfig.adsDisabled);
    }

    /** Offline, the start's switch request fails quietly: no error is left to crash the app. */
    @Test
    public void switchRequestWithNoNetworkLeavesNoUnhandledError() {
        List<Throwable> unhandled = new ArrayList<>();
        String domain = RxHttp.getDefaultDomain();
        // Errors RxJava cannot deliver go into this list instead of the thread's handler.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        // The trampoline scheduler makes the request run synchronously inside getSwitchValue, so
        // its failure happens before the assert.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Port 1 on the loopback address is expected to refuse the connection, giving a network
        // failure without any outside network.
        RxHttp.setDefaultDomain("http://127.0.0.1:1/");
        try {
            FuncSwitchUtils.getSwitchValue();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // The finally block restores the default domain and RxJava hooks even if the call
            // throws, so later tests run with their usual settings.
            RxHttp.setDefaultDomain(domain);
            RxJavaPlugins.reset();
        }
        // Comparing with an empty list prints any captured throwables in the failure message.
        assertEquals(new ArrayList<Throwable>(), unhandled);
    }
}

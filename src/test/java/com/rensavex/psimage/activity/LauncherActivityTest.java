package com.rensavex.psimage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.rensavex.psimage.a.AppConfig;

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

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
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
        Files.write(new File(app, "config.json").toPath(), "{\"huawei\":\"1.7\"}".getBytes("UTF-8"));
        System.setProperty("standin.data", data.getRoot().getPath());

        Intent home = StartActivityTest.nextScreen(Robolectric.buildActivity(LauncherActivity.class).setup().get());

        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(AppConfig.adsDisabled);
    }
}

/*
 * Robolectric test of the face camera screen. Before each test, setUp initializes the SDK, gives
 * the camera manager a config with the app's server URL and grants camera and audio permissions.
 * The test then builds the screen from the intent newInstance returns, checks that the record
 * button exists, and checks that a tap on the tips button starts the tips screen.
 */
package com.dalrivio.camera.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.alvaza.PECore;
import com.dalrivio.camera.entry.CameraConfig;
import com.dalrivio.camera.entry.CameraManager;
import com.rensavex.psimage.App;
import com.rensavex.psimage.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ID-photo camera, opened by its own intent. */
@RunWith(RobolectricTestRunner.class)
public class RecorderFaceActivityTest {

    /**
     * The running Robolectric application, cast to App so that its SDK setup and server URL can be
     * used.
     */
    private App app;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        PECore.initialize(app, "app-key", "app-token", "", false);
        app.initSdk();
        // The camera manager gets its config, holding the app's server URL, before any screen is
        // built.
        CameraManager.INSTANCE.setConfig(new CameraConfig.Builder().setUrl(app.getServerUrl()).build());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** With the permissions granted the menu comes in; the tips button opens the shooting tips. */
    @Test
    public void opensAndShowsTheTips() {
        // setup() takes the activity through create, start and resume, using the intent that
        // newInstance returns.
        RecorderFaceActivity screen = Robolectric.buildActivity(RecorderFaceActivity.class,
                RecorderFaceActivity.newInstance(app)).setup().get();
        // Idling the main looper runs the work the screen posted, so its views exist before they
        // are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.findViewById(R.id.btnRecord));

        screen.findViewById(R.id.btnPs).performClick();
        // getNextStartedActivity returns the intent that the click started, or null if the click
        // started none.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(RecorderFaceTipsActivity.class.getName(), next.getComponent().getClassName());
    }
}

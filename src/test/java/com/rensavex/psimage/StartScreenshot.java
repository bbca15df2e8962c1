/*
 * The walk starts from the package's launch intent and builds each screen in turn, up to ten.
 * screenClass returns null for a component whose class cannot be loaded, and waitForNextScreen
 * returns null when a screen finishes or times out; either ends the walk. The last screen built is
 * the one drawn, with any showing dialog centred over it. Host setup must run before any URL
 * connection is opened, because the stream handler factory can be installed only once in a JVM.
 */
package com.rensavex.psimage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import standin.StandInServer;

/**
 * The start command: sets the host up (the stand-in server, Android's URL handler), launches the app's launcher activity (from the
 * manifest), agrees to the privacy dialog, follows each screen to the next one it opens, then saves
 * the screen it reaches as a PNG (target/start-screen.png, or the property screenshot.file) and
 * prints its class and visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreenshot {
    /**
     * The host as the program starts on it: the stand-in server, and java.net.URL's http through OkHttp as
     * Android's own HttpURLConnection is (the engine's downloader streams its GET, which the JDK's refuses).
     */
    @BeforeClass
    public static void hostSetUp() throws Exception {
        System.setProperty("psimage.server.url", StandInServer.shared().url());
        try {
            // A second call throws Error, so a factory installed earlier in the same JVM is kept
            // and the test carries on with it.
            URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
        } catch (Error alreadySet) {
            // set once per JVM
        }
    }

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Resolves the launcher activity from the manifest. A null result means the loop never
        // runs and nothing is saved.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        // The cap of 10 steps bounds a chain of screens that keep opening one another.
        for (int step = 0; next != null && step < 10; step++) {
            Class<? extends Activity> type = screenClass(next);
            if (type == null) {
                System.out.println("Next screen " + next.getComponent().getClassName() + " is not in the build yet");
                break;
            }
            // setup() takes the activity through create, start and resume and makes it visible, so
            // its window has a laid-out decor view to draw later.
            screen = Robolectric.buildActivity(type, next).setup().get();
            agreeToPrivacyDialog();
            next = waitForNextScreen(screen);
        }
        // screen is null only when the launch intent was null or the first component's class did
        // not load.
        if (screen == null) {
            return;
        }
        File out = new File(System.getProperty("screenshot.file", "target/start-screen.png"));
        save(screen, out);
        // A finishing screen is still drawn, because its window was built; the suffix only marks
        // it as closed.
        System.out.println("Screen: " + screen.getClass().getName() + (screen.isFinishing() ? " (closed)" : ""));
        List<String> texts = new ArrayList<>();
        collectTexts(screen.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        System.out.println("Texts: " + texts);
        System.out.println("Screenshot -> " + out.getAbsolutePath());
    }

    /**
     * Loads the intent's component class by name and casts it unchecked to an Activity type; a
     * class missing from the classpath yields null, which stops the caller's walk.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> screenClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static void agreeToPrivacyDialog() {
        // Runs pending main-thread work first, so a dialog posted during setup exists. Only a
        // showing dialog that has a positive view is clicked; other dialogs are left as they are.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.positive) != null) {
            dialog.findViewById(R.id.positive).performClick();
        }
    }

    /** Runs the screen (its main thread and its background requests) until it opens another, for up to 10 s. */
    private static Intent waitForNextScreen(Activity screen) throws InterruptedException {
        // Each round advances the looper clock by 100 ms and sleeps 50 ms of real time, so 200
        // rounds give 20 s of looper time and at least 10 s of wall time.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // getNextStartedActivity removes the intent it returns, so each start is reported
            // once.
            Intent started = shadowOf(screen).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            // A screen that finishes without starting another ends the walk with null.
            if (screen.isFinishing()) {
                return null;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void save(Activity screen, File out) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        // Sized from the laid-out decor view, which must have a non-zero width and height for
        // createBitmap to succeed.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            // Centres the dialog's window over the screen. With this config (360dp at xhdpi) the
            // decor view is 720×1280, so a 600×400 dialog is shifted by (60, 440).
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        // getAbsoluteFile gives a bare name such as start.png a parent directory; without it
        // getParentFile would return null.
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden view, or one with no visible area on screen, is skipped along with all its
        // children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Texts are gathered depth-first in child order; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}

/*
 * Robolectric tests of the magnifier panel opened from the layer menu of an EditActivity in
 * FUN_OVERLAY mode. The panel's style list is filled from a local material host that is started
 * once for the class, and it ends with two entries. Picking the second entry puts an effect on the
 * first layer's image. A seek bar drag framed by start and stop tracking sets its scale to 0.6 and
 * leaves a step that can be undone, and confirming returns to the same menu instance. The second
 * test copies a layer that has a magnifier and checks that the copy is a separate image object
 * with an equal scale.
 */
package com.lannovo.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.EffectInfo;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.UniformParam;
import com.lannovo.api.ActivityResultContract.ImageEditFunctionResultContract;
import com.lannovo.api.SdkEntry;
import com.lannovo.api.manager.ExportConfiguration;
import com.lannovo.api.manager.UIConfiguration;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.fragment.MagnifierFragment;
import com.lannovo.uisdk.fragment.main.child.PipMenuFragment;
import com.lannovo.uisdk.ui.home.EditActivity;
import com.lannovo.uisdk.util.helper.ImageObHelper;
import com.rensavex.psimage.App;
import com.rensavex.psimage.StartScreenshot;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;


/** The magnifier panel, opened on a picture from the layer menu, with an online magnifier and its scale changed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagnifierPanelTest {

    /** The magnifier styles come from the material server. */
    @BeforeClass
    public static void startServer() throws Exception {
        // The engine's downloader streams its GET (setChunkedStreamingMode), which a device's
        // HttpURLConnection (OkHttp) sends as a plain GET but the JVM's refuses: http as on a device.
        StartScreenshot.hostSetUp();
    }

    /**
     * Unlike the layer menu test's helper, this one idles without advancing the clock, so callers
     * first idle 200 ms themselves when a delayed post must run.
     */
    private static Fragment panel(EditActivity activity) {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.childFragmentContainer);
    }

    /**
     * Returns the first frame's value of the first uniform param with the given name, and throws
     * an AssertionError when the effect has no such param.
     */
    private static float value(EffectInfo effect, String name) {
        for (UniformParam param : effect.getUniformParamList()) {
            if (name.equals(param.getParamName())) {
                return param.getFrameArray().get(0).value;
            }
        }
        throw new AssertionError("no " + name);
    }

    @Test
    public void layerMenuMagnifierPutsAnOnlineMagnifierOnThePictureAndScalesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ((App) app).initSdk();
        SdkEntry.getSdkService().initConfiguration(new UIConfiguration.Builder().get(),
                new ExportConfiguration.Builder().get());
        File picture = CardActivityTest.picture(app, "magnifier.png", 200, 150);
        Intent intent = new ImageEditFunctionResultContract().createIntent(app,
                new ImageEditFunctionResultContract.Param(picture.getPath(), ImageEditFunctionResultContract.FUN_OVERLAY));
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        // The extra 200 ms of clock lets delayed work after setup run before the layer menu is
        // read.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Fragment menu = panel(activity);
        assertTrue(menu instanceof PipMenuFragment);

        menu.getView().findViewById(R.id.btn_pip_magnifier).performClick();
        Fragment panel = panel(activity);
        assertTrue(panel instanceof MagnifierFragment);
        RecyclerView styles = panel.getView().findViewById(R.id.rvMosaic);
        // The list fills asynchronously from the host. A count of 2 means the no-magnifier entry
        // plus the single entry the host serves.
        CardActivityTest.waitFor(() -> styles.getAdapter().getItemCount() == 2);
        assertEquals("none and the server's magnifier", 2, styles.getAdapter().getItemCount());
        // A RecyclerView creates view holders only during layout, so the list is measured and laid
        // out by hand at 1000x200. Without this, findViewHolderForAdapterPosition would have no
        // holder to return.
        styles.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        styles.layout(0, 0, 1000, 200);
        // Position 0 is the no-magnifier entry, and position 1 is the host's magnifier.
        styles.findViewHolderForAdapterPosition(1).itemView.performClick();
        PEImageObject image = activity.getImageInfo().getCollageInfos().get(0).getImageObject();
        // Applying the picked style finishes asynchronously, so the test polls until the image has
        // an effect.
        CardActivityTest.waitFor(() -> image.getEffectInfos() != null && !image.getEffectInfos().isEmpty());
        // The check goes through ImageObHelper's object for the image, whose effect list carries
        // the network resource id of the style that was picked.
        assertEquals("301", ImageObHelper.getImageOb(image).getEffectList().get(0).getNetworkResourceId());

        SeekBar bar = panel.getView().findViewById(R.id.sbStrokeWdith);
        // onStartTrackingTouch and onStopTrackingTouch are non-public SeekBar methods, called
        // through reflection. They frame the progress change as a drag, which lets the panel
        // record one undo step for it. A progress of 60 is expected to become a scale of 0.6.
        ReflectionHelpers.callInstanceMethod(SeekBar.class, bar, "onStartTrackingTouch");
        ReflectionHelpers.callInstanceMethod(android.widget.ProgressBar.class, bar, "setProgressInternal",
                ClassParameter.from(int.class, 60), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false));
        ReflectionHelpers.callInstanceMethod(SeekBar.class, bar, "onStopTrackingTouch");
        // The scale reaches the effect asynchronously, so the test polls for 0.6 within 1e-4
        // before making exact assertions.
        CardActivityTest.waitFor(() -> Math.abs(value(image.getEffectInfos().get(0), "scale") - 0.6f) < 1e-4);
        List<EffectInfo> effects = image.getEffectInfos();
        // A single effect shows that changing the scale updates the existing magnifier instead of
        // adding a second one.
        assertEquals(1, effects.size());
        assertEquals(0.6f, value(effects.get(0), "scale"), 1e-4);
        assertTrue("the step before it can be undone", activity.getParamHandler().hasStep());

        panel.getView().findViewById(R.id.ivSure).performClick();
        assertSame("back to the layer menu", menu, panel(activity));
        // The scale is read again after confirming to show that closing the panel keeps it.
        assertEquals(0.6f, value(image.getEffectInfos().get(0), "scale"), 1e-4);
    }

    /** The layer menu's copy of a picture with a magnifier on it carries the magnifier too. */
    @Test
    public void layerCopyOfAMagnifiedPictureKeepsTheMagnifier() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ((App) app).initSdk();
        SdkEntry.getSdkService().initConfiguration(new UIConfiguration.Builder().get(),
                new ExportConfiguration.Builder().get());
        File picture = CardActivityTest.picture(app, "magnifier-copy.png", 200, 150);
        Intent intent = new ImageEditFunctionResultContract().createIntent(app,
                new ImageEditFunctionResultContract.Param(picture.getPath(), ImageEditFunctionResultContract.FUN_OVERLAY));
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Fragment menu = panel(activity);
        menu.getView().findViewById(R.id.btn_pip_magnifier).performClick();
        Fragment panel = panel(activity);
        RecyclerView styles = panel.getView().findViewById(R.id.rvMosaic);
        CardActivityTest.waitFor(() -> styles.getAdapter().getItemCount() == 2);
        styles.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        styles.layout(0, 0, 1000, 200);
        styles.findViewHolderForAdapterPosition(1).itemView.performClick();
        PEImageObject image = activity.getImageInfo().getCollageInfos().get(0).getImageObject();
        CardActivityTest.waitFor(() -> image.getEffectInfos() != null && !image.getEffectInfos().isEmpty());
        // The magnifier is confirmed first, so the copy is made from the layer menu with the
        // effect already applied.
        panel.getView().findViewById(R.id.ivSure).performClick();
        assertSame(menu, panel(activity));

        // Idling lets the copy be added before the layer list is read.
        menu.getView().findViewById(R.id.btnCopy).performClick();
        ShadowLooper.idleMainLooper();
        List<CollageInfo> layers = activity.getImageInfo().getCollageInfos();
        assertEquals(2, layers.size());
        PEImageObject copy = layers.get(1).getImageObject();
        // A distinct object is required, so the copy cannot just share the original layer's image.
        assertNotSame(image, copy);
        assertEquals("the copy has the picture's magnifier", 1, copy.getEffectInfos().size());
        assertEquals(value(image.getEffectInfos().get(0), "scale"), value(copy.getEffectInfos().get(0), "scale"), 1e-4);
    }
}

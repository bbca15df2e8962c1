/*
 * Opens the editor's canvas, sky and fog panels on a generated picture, mostly through
 * CardActivityTest.openTool. Each test makes one change and checks what lands on the editor's
 * image info after the panel is confirmed or cancelled. A panel is the fragment in
 * childFragmentContainer, and its lists live in child pages of a pager, so list measures and lays
 * them out by hand before items are tapped. Online backgrounds and skies come from the shared
 * StandInServer, whose URL is set once for the class. Each test re-initialises the SDK with
 * default UI and export configurations, and asynchronous results are awaited through
 * CardActivityTest.waitFor.
 */
package com.lannovo.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.PEImageObject;
import com.lannovo.api.ActivityResultContract.ImageEditFunctionResultContract;
import com.lannovo.api.SdkEntry;
import com.lannovo.api.manager.ExportConfiguration;
import com.lannovo.api.manager.UIConfiguration;
import com.lannovo.uisdk.bean.ExtImageInfo;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.model.ImageOb;
import com.lannovo.uisdk.bean.model.PipBgParam;
import com.lannovo.uisdk.fragment.FogFragment;
import com.lannovo.uisdk.fragment.canvas.CanvasFragment;
import com.lannovo.uisdk.fragment.canvas.ColorFragment;
import com.lannovo.uisdk.fragment.canvas.SkyFragment;
import com.lannovo.uisdk.fragment.canvas.StyleFragment;
import com.lannovo.uisdk.ui.home.EditActivity;
import com.lannovo.uisdk.util.helper.ImageObHelper;
import com.lannovo.uisdk.widget.AppConfig;
import com.rensavex.psimage.App;
import com.rensavex.psimage.activity.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import standin.StandInServer;

/** The canvas, sky and fog panels, each opened on a picture by its home tool and one change applied. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasPanelTest {
    private Application app;

    /** The online backgrounds and skies come from the material server. */
    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("psimage.server.url", StandInServer.shared().url());
    }

    @Before
    public void setUp() {
        // Taken afresh before each test, along with the SDK set-up below.
        app = RuntimeEnvironment.getApplication();
        ((App) app).initSdk();
        // Both configurations come from builders with nothing set, so the panels run with their
        // defaults.
        SdkEntry.getSdkService().initConfiguration(new UIConfiguration.Builder().get(),
                new ExportConfiguration.Builder().get());
    }

    private EditActivity open(int function) throws Exception {
        // A plain 200×150 picture, for tools whose result doesn't depend on the picture's content.
        return open(function, CardActivityTest.picture(app, "canvas.png", 200, 150));
    }

    private EditActivity open(int function, File picture) throws Exception {
        return CardActivityTest.openTool(app, picture, function);
    }

    private static Fragment panel(EditActivity activity) {
        // Returns null once the panel has closed, which is how the tests check that confirm or
        // cancel removed it.
        return activity.getSupportFragmentManager().findFragmentById(R.id.childFragmentContainer);
    }

    /** The page's list, laid out so that its items can be tapped, once it holds an item. */
    private static RecyclerView list(Fragment panel, Class<? extends Fragment> page) throws Exception {
        View pager = panel.getView().findViewById(R.id.vpager);
        // The pager is measured and laid out at 1000×300 on every poll, so pages added by
        // late-arriving data also get views. The check holds only when the first page of the
        // wanted class has a view and its rvColor holds at least one item.
        CardActivityTest.waitFor(() -> {
            pager.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            pager.layout(0, 0, 1000, 300);
            for (Fragment f : panel.getChildFragmentManager().getFragments()) {
                if (page.isInstance(f) && f.getView() != null) {
                    RecyclerView rv = f.getView().findViewById(R.id.rvColor);
                    return rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0;
                }
            }
            return false;
        });
        // The list itself is laid out at the same size, so its view holders exist and
        // findViewHolderForAdapterPosition can return them.
        for (Fragment f : panel.getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                RecyclerView rv = f.getView().findViewById(R.id.rvColor);
                rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
                rv.layout(0, 0, 1000, 300);
                return rv;
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    /** A color from the canvas panel's grid goes behind the picture and stays there on sure. */
    @Test
    public void canvasToolPutsAColorBehindThePicture() throws Exception {
        EditActivity activity = open(ImageEditFunctionResultContract.FUN_CANVAS);
        Fragment panel = panel(activity);
        assertTrue(panel instanceof CanvasFragment);

        RecyclerView colors = list(panel, ColorFragment.class);
        // The tapped position is compared against the same index of AppConfig.colors, so the grid
        // is expected to list those colours in that order.
        colors.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.ivColor).performClick();
        ShadowLooper.idleMainLooper();
        ExtImageInfo ext = activity.getImageInfo().getExtImageInfo();
        // The colour is applied as soon as it is tapped, before the panel is confirmed.
        assertEquals(AppConfig.colors[3], ext.getBackgroundColor());

        panel.getView().findViewById(R.id.ivSure).performClick();
        ShadowLooper.idleMainLooper();
        assertNull("the panel closes", panel(activity));
        assertEquals(AppConfig.colors[3], activity.getImageInfo().getExtImageInfo().getBackgroundColor());
        // hasStep shows that confirming recorded a step that can be undone.
        assertTrue("the step before it can be undone", activity.getParamHandler().hasStep());
    }

    /** Cancelling the canvas panel after a color, and confirming, takes the color off again. */
    @Test
    public void canvasCancelledAfterAColorTakesItOffAgain() throws Exception {
        EditActivity activity = open(ImageEditFunctionResultContract.FUN_CANVAS);
        Fragment panel = panel(activity);
        RecyclerView colors = list(panel, ColorFragment.class);
        colors.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivColor).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(AppConfig.colors[1], activity.getImageInfo().getExtImageInfo().getBackgroundColor());

        panel.getView().findViewById(R.id.ivCancel).performClick();
        // Cancelling after a change opens a dialog, and btnPositive accepts discarding the change.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        ShadowLooper.idleMainLooper();
        assertNull("the panel closes", panel(activity));
        // Integer.MIN_VALUE is the no-colour value that cancelling puts back.
        assertEquals(Integer.MIN_VALUE, activity.getImageInfo().getExtImageInfo().getBackgroundColor());
    }

    /** A picture: a red square on white, under a band of blue sky as high as skyRows. */
    private File landscape(String name, int skyRows) throws Exception {
        // The picture is 200×150 white, with a red square from (60, 80) to (140, 140). The blue
        // band runs from the top down to skyRows, so 50 covers the top third and 0 draws nothing.
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        new Canvas(bitmap).drawRect(60, 80, 140, 140, paint(Color.RED));
        new Canvas(bitmap).drawRect(0, 0, 200, skyRows, paint(Color.rgb(70, 130, 230)));
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static Paint paint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }

    /** The sky panel opens once the picture is analysed (it waits on the loading dialog until then). */
    private static Fragment skyPanel(EditActivity activity) throws Exception {
        // Waits because the panel appears only after the picture's analysis finishes.
        CardActivityTest.waitFor(() -> panel(activity) instanceof SkyFragment);
        return panel(activity);
    }

    /** On a picture with a sky, an online sky from the sky panel goes behind the picture. */
    @Test
    public void skyToolPutsAnOnlineSkyBehindAPictureWithASky() throws Exception {
        EditActivity activity = open(ImageEditFunctionResultContract.FUN_SKY, landscape("sky.png", 50));
        Fragment panel = skyPanel(activity);
        CollageInfo layer = activity.getImageInfo().getCollageInfos().get(0);

        RecyclerView skies = list(panel, StyleFragment.class);
        // Tapping the first online sky fetches it and sets it as the layer's background; the
        // background's PipBgParam tag holds the local file's path.
        skies.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        PEImageObject sky = layer.getBG();
        String path = ((PipBgParam) sky.getTag()).getPath();
        // The path doubles as the failure message, so a missing file shows which path was
        // expected.
        assertTrue(path, new File(path).isFile());

        panel.getView().findViewById(R.id.ivSure).performClick();
        ShadowLooper.idleMainLooper();
        assertNull("the panel closes", panel(activity));
        assertEquals(path, ((PipBgParam) activity.getImageInfo().getCollageInfos().get(0).getBG().getTag()).getPath());
    }

    /** From home's sky tool, on a picture without a sky picked in the album, a sky gets none: the panel says no sky was found. */
    @Test
    public void skyToolRefusesAPictureWithoutASky() throws Exception {
        // Starts from the home screen: btn_sky starts the album for result, and the test answers
        // with a media_list of one picture with no sky band. Home then starts the editor, whose
        // recorded intent builds EditActivity.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(home);
        home.findViewById(com.rensavex.psimage.R.id.btn_sky).performClick();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(landscape("nosky.png", 0).getPath());
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("media_list", picked));
        EditActivity activity = Robolectric.buildActivity(EditActivity.class,
                shadow.getNextStartedActivityForResult().intent).setup().get();
        Fragment panel = skyPanel(activity);

        list(panel, StyleFragment.class).findViewHolderForAdapterPosition(0).itemView.performClick();
        String refused = app.getString(R.string.lannovo_toast_sky_segment);
        // The refusal is seen only as this toast text, so the test waits for it to become the
        // latest toast.
        CardActivityTest.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));

        assertNull(activity.getImageInfo().getCollageInfos().get(0).getBG());
    }

    /** The fog panel makes the picture's fog, then its bar sets how thick it lies on the picture. */
    @Test
    public void fogPanelLaysTheFogOnThePictureAtTheBarsStrength() throws Exception {
        // PANEL_FOG opens the fog panel straight away, with no home tool in between.
        EditActivity activity = open(EditActivity.PANEL_FOG);
        Fragment panel = panel(activity);
        assertTrue(panel instanceof FogFragment);
        SeekBar bar = panel.getView().findViewById(R.id.sbarStrength);
        // The bar is enabled once the fog image has been made, which is why the fog file can be
        // checked right after.
        CardActivityTest.waitFor(bar::isEnabled);
        PEImageObject picture = activity.getImageInfo().getCollageInfos().get(0).getImageObject();
        ImageOb ob = ImageObHelper.getImageOb(picture);
        assertTrue(new File(ob.getFogPath()).isFile());

        // Replays a real drag. The bar is pressed and tracking is started, then
        // setProgressInternal(40, fromUser true, no animation) is called by reflection, since the
        // public setProgress reports fromUser false. Tracking is then stopped, in the same order a
        // touch would drive them.
        bar.setPressed(true);
        ReflectionHelpers.callInstanceMethod(SeekBar.class, bar, "onStartTrackingTouch");
        ReflectionHelpers.callInstanceMethod(android.widget.ProgressBar.class, bar, "setProgressInternal",
                ClassParameter.from(int.class, 40), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false));
        ReflectionHelpers.callInstanceMethod(SeekBar.class, bar, "onStopTrackingTouch");
        // 40 on the bar becomes a fog of 0.4 on the engine object, applied asynchronously, so the
        // test polls with a small tolerance.
        CardActivityTest.waitFor(() -> Math.abs(picture.getInternal().getFog() - 0.4f) < 1e-4);
        assertEquals(ob.getFogPath(), picture.getInternal().getFogPath());

        panel.getView().findViewById(R.id.ivSure).performClick();
        ShadowLooper.idleMainLooper();
        assertNull("the panel closes", panel(activity));
        // After confirm, the picture's ImageOb keeps the 0.4 strength.
        assertEquals(0.4f, ob.getFog(), 1e-4);
    }
}

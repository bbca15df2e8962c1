/*
 * Robolectric tests with native graphics that drive EditActivity through the mask panel and the
 * HDR panel. Each test builds the editor from an intent that carries a generated picture and a
 * tool id. It then idles the main looper until asynchronous results (the shape list, the HDR file)
 * arrive, clicks views, moves seek bars through reflection and dispatches touch events. Finally it
 * reads the first collage layer's PEImageObject. The shape list depends on the server URL that is
 * set once before all tests, and open relies on setUp having initialised the SDK and its UI and
 * export configuration first.
 */
package com.lannovo.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.MaskObject;
import com.alvaza.models.PEImageObject;
import com.lannovo.api.ActivityResultContract.ImageEditFunctionResultContract;
import com.lannovo.api.SdkEntry;
import com.lannovo.api.manager.ExportConfiguration;
import com.lannovo.api.manager.UIConfiguration;
import com.lannovo.uisdk.fragment.HDRFragment;
import com.lannovo.uisdk.fragment.MaskFragment;
import com.lannovo.uisdk.fragment.mask.MaskView;
import com.lannovo.uisdk.ui.home.EditActivity;
import com.lannovo.uisdk.util.helper.ImageObHelper;
import com.lannovo.uisdk.util.image.HdrPathHelper;
import com.rensavex.psimage.App;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The mask tool: its panel opens on the picture, a shape from the server's list masks the picture.
 * The HDR panel (the layer menu's HDR) sets the strength of the picture's HDR version.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaskPanelTest {
    /**
     * Set again by setUp before every test, so no test sees another test's application.
     */
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the class, before any activity is built, so the mask panel requests its
        // shape list from this server's URL.
        System.setProperty("psimage.server.url", StandInServer.shared().url());
    }

    @Before
    public void setUp() throws Exception {
        // The SDK has to be initialised before initConfiguration is called on its service, which
        // is why the two steps run in this order.
        app = RuntimeEnvironment.getApplication();
        ((App) app).initSdk();
        SdkEntry.getSdkService().initConfiguration(new UIConfiguration.Builder().get(),
                new ExportConfiguration.Builder().get());
    }

    /** The editor on the mask tool, with the shapes listed; the panel is returned. */
    private MaskFragment open(EditActivity[] editor) throws Exception {
        // A 200 x 150 picture named mask.png, made by CardActivityTest's helper.
        File picture = CardActivityTest.picture(app, "mask.png", 200, 150);
        // FUN_MASK makes the editor start directly on the mask panel, so the fragment in
        // childFragmentContainer is expected to be a MaskFragment.
        Intent intent = new ImageEditFunctionResultContract().createIntent(app,
                new ImageEditFunctionResultContract.Param(picture.getPath(), ImageEditFunctionResultContract.FUN_MASK));
        // setup() takes the activity through create, start and resume, which attaches the panel
        // fragment.
        editor[0] = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        Fragment panel = editor[0].getSupportFragmentManager().findFragmentById(R.id.childFragmentContainer);
        assertTrue(panel instanceof MaskFragment);
        RecyclerView shapes = panel.getView().findViewById(R.id.mask_type);
        // The list is filled asynchronously. This polls at most 200 times, 25 ms apart (about 5
        // s), idling the looper each time so that posted results get delivered; it stops once 8
        // items are there.
        for (int i = 0; i < 200 && (shapes.getAdapter().getItemCount() < 8); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // Also runs anything posted with a delay of up to 100 ms before the count is checked.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("none and the server's seven shapes", 8, shapes.getAdapter().getItemCount());
        // Without a measure and layout pass no view holders are bound, and
        // findViewHolderForAdapterPosition would return null for the positions the tests click.
        shapes.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        shapes.layout(0, 0, 2000, 200);
        return (MaskFragment) panel;
    }

    /**
     * Every test reads the picture through the first collage info, which is the layer the editor
     * opened on.
     */
    private static PEImageObject pictureOf(EditActivity activity) {
        return activity.getImageInfo().getCollageInfos().get(0).getImageObject();
    }

    private static void drag(SeekBar bar, int progress) {
        // Calls ProgressBar.setProgressInternal(progress, fromUser = true, animate = false) so
        // that the listener sees a user change. Unlike PanelTest.drag, it sends no start or stop
        // tracking calls, so only the progress change is reported.
        ReflectionHelpers.callInstanceMethod(android.widget.ProgressBar.class, bar, "setProgressInternal",
                ClassParameter.from(int.class, progress), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false));
    }

    /** A circle picked, feathered and moved by hand is on the picture, and stays there on sure. */
    @Test
    public void aPickedShapeMasksThePictureAndStaysOnSure() throws Exception {
        // A one-element array, so that open can hand back the activity as well as the panel it
        // returns.
        EditActivity[] editor = new EditActivity[1];
        MaskFragment panel = open(editor);
        RecyclerView shapes = panel.getView().findViewById(R.id.mask_type);
        // Position 3 of the shape list is expected to be the circle, as the name check below
        // confirms.
        shapes.findViewHolderForAdapterPosition(3).itemView.performClick();
        ShadowLooper.idleMainLooper();
        MaskObject mask = pictureOf(editor[0]).getMaskObject();
        assertEquals(app.getString(R.string.lannovo_mask_circle), mask.getName());

        // Progress 30 is expected to appear as feather 0.3, checked to within 1e-4.
        drag(panel.getView().findViewById(R.id.sbarStrength), 30);
        assertEquals(0.3f, pictureOf(editor[0]).getMaskObject().getFeather(), 1e-4);

        // The mask layer gets a fixed 400 x 300 size so that the MaskView inside it has dimensions
        // for mapping touches.
        FrameLayout layer = editor[0].findViewById(R.id.maskContainer);
        layer.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        layer.layout(0, 0, 400, 300);
        MaskView maskView = (MaskView) layer.getChildAt(0);
        // A press at the layer's centre (200, 150) followed by a move to (240, 150) is a 40 px
        // drag to the right.
        maskView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 150, 0));
        maskView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 240, 150, 0));
        assertTrue("the circle moved right", pictureOf(editor[0]).getMaskObject().getCenter().x > 0);

        // Confirming closes the panel and removes the MaskView from the layer, but the circle mask
        // stays on the picture.
        panel.getView().findViewById(R.id.ivSure).performClick();
        ShadowLooper.idleMainLooper();
        assertNull("the panel closes",
                editor[0].getSupportFragmentManager().findFragmentById(R.id.childFragmentContainer));
        assertEquals(0, layer.getChildCount());
        assertEquals(app.getString(R.string.lannovo_mask_circle), pictureOf(editor[0]).getMaskObject().getName());
    }

    /** On a picture with no placement, the shape is laid on the picture as shown centred: a 40 px drag on 400 px moves it 0.2. */
    @Test
    public void aShapeOnAPictureWithoutPlacementMovesWithTheFinger() throws Exception {
        EditActivity[] editor = new EditActivity[1];
        MaskFragment panel = open(editor);
        // The placement is cleared before a shape is picked, so the shape is laid out on a picture
        // that has no show rect.
        pictureOf(editor[0]).setShowRectF(null);
        FrameLayout layer = editor[0].findViewById(R.id.maskContainer);
        layer.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        layer.layout(0, 0, 400, 300);
        RecyclerView shapes = panel.getView().findViewById(R.id.mask_type);
        shapes.findViewHolderForAdapterPosition(3).itemView.performClick();
        ShadowLooper.idleMainLooper();
        // The centre x is recorded before the drag, so the check below measures only the shift the
        // drag caused.
        float x = pictureOf(editor[0]).getMaskObject().getCenter().x;

        MaskView maskView = (MaskView) layer.getChildAt(0);
        maskView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 150, 0));
        maskView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 240, 150, 0));
        // The expected shift is 0.2, which is twice the drag's 40/400 share of the layer width,
        // checked to within 1e-3.
        assertEquals(x + 0.2f, pictureOf(editor[0]).getMaskObject().getCenter().x, 1e-3);
    }

    /** Cancelling after a change asks, and puts the picture back without the mask. */
    @Test
    public void cancelAfterAChangeTakesTheMaskOff() throws Exception {
        EditActivity[] editor = new EditActivity[1];
        MaskFragment panel = open(editor);
        RecyclerView shapes = panel.getView().findViewById(R.id.mask_type);
        // Position 4 is expected to be the rectangle. Unlike the circle, it shows the border-width
        // row.
        shapes.findViewHolderForAdapterPosition(4).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.lannovo_mask_rectangle), pictureOf(editor[0]).getMaskObject().getName());
        assertEquals("the rectangle has a border", View.VISIBLE,
                panel.getView().findViewById(R.id.llBorderWidth).getVisibility());

        // Cancelling after a change opens a confirmation dialog, and its positive button confirms
        // that the change is discarded.
        panel.getView().findViewById(R.id.ivCancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        ShadowLooper.idleMainLooper();

        assertNull("the panel closes",
                editor[0].getSupportFragmentManager().findFragmentById(R.id.childFragmentContainer));
        // The mask was added during this visit, so confirming the cancel leaves the picture with
        // no mask at all.
        assertNull(pictureOf(editor[0]).getMaskObject());
    }

    /** A later visit that only inverts the mask asks on cancel, and puts the mask back uninverted. */
    @Test
    public void cancelAfterOnlyInvertingPutsTheMaskBack() throws Exception {
        EditActivity[] editor = new EditActivity[1];
        MaskFragment panel = open(editor);
        RecyclerView shapes = panel.getView().findViewById(R.id.mask_type);
        // First visit: pick the circle and confirm, so that a mask is already on the picture when
        // the panel is reopened.
        shapes.findViewHolderForAdapterPosition(3).itemView.performClick();
        ShadowLooper.idleMainLooper();
        panel.getView().findViewById(R.id.ivSure).performClick();
        ShadowLooper.idleMainLooper();

        // The main layer button shows the layer menu, and its btn_mask reopens the mask panel once
        // the fragment swap has been polled for.
        editor[0].findViewById(R.id.btnMainPip).performClick();
        ShadowLooper.idleMainLooper();
        editor[0].getSupportFragmentManager().findFragmentById(R.id.childFragmentContainer).getView()
                .findViewById(R.id.btn_mask).performClick();
        CardActivityTest.waitFor(() -> editor[0].getSupportFragmentManager()
                .findFragmentById(R.id.childFragmentContainer) instanceof MaskFragment);
        // The reopened panel is read again, because the earlier reference belongs to the previous
        // visit.
        panel = (MaskFragment) editor[0].getSupportFragmentManager().findFragmentById(R.id.childFragmentContainer);
        // rb_mask sets the mask to inverted, and that is the only change made in this visit.
        panel.getView().findViewById(R.id.rb_mask).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(pictureOf(editor[0]).getMaskObject().isInvert());

        panel.getView().findViewById(R.id.ivCancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the cancel restores the mask as it was when this visit began: still the
        // circle, and not inverted.
        assertEquals(app.getString(R.string.lannovo_mask_circle), pictureOf(editor[0]).getMaskObject().getName());
        assertFalse(pictureOf(editor[0]).getMaskObject().isInvert());
    }

    /** The layer menu's HDR makes the picture's HDR version (a brighter tone map); the dragged strength stays on sure. */
    @Test
    public void hdrPanelMakesThePicturesHdrVersionAndSetsItsStrength() throws Exception {
        // A flat grey of 100 per channel, so any brightening by the HDR version shows up in a
        // single pixel. PNG ignores the quality argument.
        Bitmap grey = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.rgb(100, 100, 100));
        File picture = new File(app.getCacheDir(), "hdr.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            grey.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // FUN_OVERLAY opens the editor on the layer menu, and the menu's btn_hdr leads to the HDR
        // panel.
        Intent intent = new ImageEditFunctionResultContract().createIntent(app,
                new ImageEditFunctionResultContract.Param(picture.getPath(), ImageEditFunctionResultContract.FUN_OVERLAY));
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        editor.getSupportFragmentManager().findFragmentById(R.id.childFragmentContainer).getView()
                .findViewById(R.id.btn_hdr).performClick();
        CardActivityTest.waitFor(() -> editor.getSupportFragmentManager()
                .findFragmentById(R.id.childFragmentContainer) instanceof HDRFragment);
        Fragment panel = editor.getSupportFragmentManager().findFragmentById(R.id.childFragmentContainer);
        // The HDR version is produced asynchronously, so the test polls until the ImageOb reports
        // a path for it.
        CardActivityTest.waitFor(() -> ImageObHelper.getImageOb(pictureOf(editor)).getHDRPath() != null);
        String hdr = ImageObHelper.getImageOb(pictureOf(editor)).getHDRPath();
        // The file's location is expected to be derived from the source picture's path by
        // HdrPathHelper.
        assertEquals(HdrPathHelper.getHdrPath(picture.getPath()), hdr);
        // The centre pixel (100, 75) started at a red value of 100, and the HDR file is expected
        // to lift it above 130.
        assertTrue("shadows lifted", Color.red(BitmapFactory.decodeFile(hdr).getPixel(100, 75)) > 130);

        // Progress 60 is expected to become HDR strength 0.6 once the panel is confirmed.
        drag(panel.getView().findViewById(R.id.sbarStrength), 60);
        panel.getView().findViewById(R.id.ivSure).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(0.6f, ImageObHelper.getImageOb(pictureOf(editor)).getHDR(), 1e-4);
        // After confirming, the picture's internal object points at the same HDR file that was
        // generated.
        assertEquals(hdr, pictureOf(editor).getInternal().getHDRPath());
    }
}

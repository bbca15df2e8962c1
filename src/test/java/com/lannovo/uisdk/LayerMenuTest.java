/*
 * Robolectric tests of the layer menu that EditActivity shows first in FUN_OVERLAY mode. The crop
 * button's intent carries the picture, and a faked crop result sets the layer's clip rectangle.
 * The opacity panel takes a reflective progress change and, after confirming, writes the alpha to
 * both the layer and its image object, including across a pause and resume. The background blur
 * button opens a blur screen whose title matches the button, and its result adds one blur
 * dewatermark object to the virtual image. Results from started activities are fed back with
 * receiveResult, and panel idles the main looper so fragment changes have run before the container
 * is read.
 */
package com.lannovo.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.PEImageObject;
import com.lannovo.api.ActivityResultContract.ImageEditFunctionResultContract;
import com.lannovo.api.SdkEntry;
import com.lannovo.api.manager.ExportConfiguration;
import com.lannovo.api.manager.UIConfiguration;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.fragment.AlphaFragment;
import com.lannovo.uisdk.fragment.main.child.PipMenuFragment;
import com.lannovo.uisdk.ui.home.CropActivity;
import com.lannovo.uisdk.ui.home.EditActivity;
import com.lannovo.uisdk.ui.home.blur.BlurActivity;
import com.rensavex.psimage.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The layer menu's crop opens the crop screen on the picture and its frame crops the picture; its opacity panel sets the picture's opacity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayerMenuTest {

    /**
     * Advances the main looper's clock by 200 ms before reading the container, so delayed posts
     * and pending fragment transactions from the last click have run. The fragment returned is
     * therefore the panel that click opened.
     */
    private static Fragment panel(EditActivity activity) {
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return activity.getSupportFragmentManager().findFragmentById(R.id.childFragmentContainer);
    }

    @Test
    public void layerMenuOpensTheCropScreenAndTheOpacityPanel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ((App) app).initSdk();
        // Default UI and export configurations are installed before EditActivity is built.
        SdkEntry.getSdkService().initConfiguration(new UIConfiguration.Builder().get(),
                new ExportConfiguration.Builder().get());
        File picture = CardActivityTest.picture(app, "layermenu.png", 200, 150);
        // FUN_OVERLAY is the mode in which the first panel is the layer menu, as checked right
        // after.
        Intent intent = new ImageEditFunctionResultContract().createIntent(app,
                new ImageEditFunctionResultContract.Param(picture.getPath(), ImageEditFunctionResultContract.FUN_OVERLAY));
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        Fragment menu = panel(activity);
        assertTrue(menu instanceof PipMenuFragment);

        menu.getView().findViewById(R.id.btn_crop).performClick();
        // getNextStartedActivity returns the crop intent without starting the crop screen, so its
        // result is faked below.
        Intent crop = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        PEImageObject cropped = crop.getParcelableExtra("_edit__edit_image");
        assertEquals(picture.getPath(), cropped.getMediaPath());
        // The crop rect is given as fractions of the picture. On the 200x150 picture, (0, 0, 0.5,
        // 1) becomes a clip of 0.5 * 200 = 100 by 1 * 150 = 150, which gives the asserted (0, 0,
        // 100, 150). Action 0 is passed through as the crop action extra.
        Shadows.shadowOf(activity).receiveResult(crop, android.app.Activity.RESULT_OK, new Intent()
                .putExtra("_param_edit_crop_rect", new android.graphics.RectF(0, 0, 0.5f, 1))
                .putExtra("_param_edit_crop_action", 0));
        // Idling lets the editor finish handling the delivered result before the clip rectangle is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(new android.graphics.RectF(0, 0, 100, 150),
                activity.getImageInfo().getCollageInfos().get(0).getImageObject().getClipRectF());

        menu.getView().findViewById(R.id.btn_alpha).performClick();
        Fragment alphaPanel = panel(activity);
        assertTrue(alphaPanel instanceof AlphaFragment);
        SeekBar alpha = alphaPanel.getView().findViewById(R.id.sb_alpha);
        // setProgressInternal is a hidden ProgressBar method, reached through reflection. It is
        // passed fromUser true and animate false, so the seek bar's listener sees a user change to
        // 40 without a touch, which the test expects to become alpha 0.4.
        ReflectionHelpers.callInstanceMethod(android.widget.ProgressBar.class, alpha, "setProgressInternal",
                ClassParameter.from(int.class, 40), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false));
        alphaPanel.getView().findViewById(R.id.ivSure).performClick();

        // assertSame requires the very same fragment instance, so confirming must return to the
        // existing menu and not build a new one.
        assertSame("back to the layer menu", menu, panel(activity));
        CollageInfo layer = activity.getImageInfo().getCollageInfos().get(0);
        // The alpha is checked on both the layer and its image object, because confirming must
        // update both.
        assertEquals(0.4f, layer.getAlpha(), 1e-4);
        assertEquals(0.4f, layer.getImageObject().getAlpha(), 1e-4);
    }

    /** The opacity dragged on the layer's panel stays when the app goes to the background and back before sure. */
    @Test
    public void opacityPanelKeepsTheDraggedOpacityOverABackgroundVisit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ((App) app).initSdk();
        SdkEntry.getSdkService().initConfiguration(new UIConfiguration.Builder().get(),
                new ExportConfiguration.Builder().get());
        File picture = CardActivityTest.picture(app, "layeralpha.png", 200, 150);
        Intent intent = new ImageEditFunctionResultContract().createIntent(app,
                new ImageEditFunctionResultContract.Param(picture.getPath(), ImageEditFunctionResultContract.FUN_OVERLAY));
        ActivityController<EditActivity> controller = Robolectric.buildActivity(EditActivity.class, intent).setup();
        EditActivity activity = controller.get();
        // Here the menu is read inline, because only its opacity button is needed.
        panel(activity).getView().findViewById(R.id.btn_alpha).performClick();
        Fragment alphaPanel = panel(activity);
        ReflectionHelpers.callInstanceMethod(android.widget.ProgressBar.class, alphaPanel.getView().findViewById(R.id.sb_alpha),
                "setProgressInternal", ClassParameter.from(int.class, 40), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false));

        // Takes the activity to the background and back between the drag and the confirm, which is
        // the order this test exists to cover.
        controller.pause().stop().restart().resume();
        alphaPanel.getView().findViewById(R.id.ivSure).performClick();

        assertEquals(0.4f, activity.getImageInfo().getCollageInfos().get(0).getAlpha(), 1e-4);
    }

    /**
     * Depth-first search for a TextView whose text has the same characters as text. The comparison
     * goes through toString, so spans and styling are ignored.
     */
    private static boolean shows(View view, CharSequence text) {
        if (view instanceof TextView && text.toString().contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * The layer menu's background blur (read otherwise than its picture blur, named as the screen it opens): the blur
     * screen's mask and strength come back onto the picture.
     */
    @Test
    public void backgroundBlurScreensResultBlursThePicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ((App) app).initSdk();
        SdkEntry.getSdkService().initConfiguration(new UIConfiguration.Builder().get(),
                new ExportConfiguration.Builder().get());
        File picture = CardActivityTest.picture(app, "bgblur.png", 300, 400);
        Intent intent = new ImageEditFunctionResultContract().createIntent(app,
                new ImageEditFunctionResultContract.Param(picture.getPath(), ImageEditFunctionResultContract.FUN_OVERLAY));
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        View menu = panel(activity).getView();
        // The label is read by casting btn_bg_blur to TextView, so the test needs that button to
        // be a TextView.
        CharSequence label = ((TextView) menu.findViewById(R.id.btn_bg_blur)).getText();
        assertNotEquals("the picture blur reads otherwise", label, ((TextView) menu.findViewById(R.id.btn_blur)).getText());
        menu.findViewById(R.id.btn_bg_blur).performClick();
        Intent blurIntent = Shadows.shadowOf(activity).getNextStartedActivity();
        // Robolectric does not start the next activity itself, so the blur screen is built from
        // the captured intent to get a real result.
        BlurActivity blur = Robolectric.buildActivity(BlurActivity.class, blurIntent).setup().get();
        assertTrue("the screen is the one the button names", shows(blur.getWindow().getDecorView(), label));
        View blurView = blur.findViewById(R.id.blurView);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a single tap at (10, 10) on the blur
        // view, which gives the screen a mark before it is confirmed.
        blurView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        blurView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        blur.findViewById(R.id.btnRight).performClick();
        // btnRight sets the blur screen's result; the shadow exposes the intent it set.
        Intent result = Shadows.shadowOf(blur).getResultIntent();

        Shadows.shadowOf(activity).receiveResult(blurIntent, android.app.Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();

        // The blur objects are read from a private field of the virtual image by reflection, so
        // renaming dewatermarks breaks this test at run time.
        List<DewatermarkObject> blurs = ReflectionHelpers.getField(activity.getVirtualImage(), "dewatermarks");
        assertEquals(1, blurs.size());
        assertEquals(DewatermarkObject.Type.blur, blurs.get(0).getType());
        // The mask path must be passed through from the blur screen's result unchanged.
        assertEquals(result.getStringExtra("_param_bg_blur_mask_path"), blurs.get(0).getMaskPath());
        assertEquals(0.05f, blurs.get(0).getValue(), 1e-4);
        assertEquals(new android.graphics.RectF(0, 0, 1, 1), blurs.get(0).getShowRectF());
    }
}

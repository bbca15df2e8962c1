/*
 * Robolectric tests for the layer menu with its layer panel, the text menu, the sticker menu and
 * the watermark panel. Each test opens the editor through CardActivityTest.openTool on a 200 x 150
 * picture, either with a tool id or with 0 followed by openPanel. It clicks through a change and
 * then checks the editor's image info, drag handler or param handler. The panel helper idles the
 * main looper before reading the child container, and click idles for 200 ms after each click, so
 * every assertion sees the state after posted work has run.
 */
package com.lannovo.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.alvaza.models.FlipType;
import com.lannovo.api.ActivityResultContract.ImageEditFunctionResultContract;
import com.lannovo.api.SdkEntry;
import com.lannovo.api.manager.ExportConfiguration;
import com.lannovo.api.manager.UIConfiguration;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.model.StickerInfo;
import com.lannovo.uisdk.fragment.PipFragment;
import com.lannovo.uisdk.fragment.WatermarkFragment;
import com.lannovo.uisdk.fragment.main.child.PipMenuFragment;
import com.lannovo.uisdk.fragment.main.child.StickerMenuFragment;
import com.lannovo.uisdk.fragment.main.child.SubMenuFragment;
import com.lannovo.uisdk.ui.home.EditActivity;
import com.rensavex.psimage.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.io.File;
import java.util.concurrent.TimeUnit;

/** The editor's overlay, text, sticker and watermark panels, each opened on a picture and one change applied. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayPanelTest {
    /**
     * Set again by setUp before every test.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The SDK is initialised before its service receives the UI and export configuration.
        app = RuntimeEnvironment.getApplication();
        ((App) app).initSdk();
        SdkEntry.getSdkService().initConfiguration(new UIConfiguration.Builder().get(),
                new ExportConfiguration.Builder().get());
    }

    /** The editor on a picture, opened on a tool (0: none). */
    private EditActivity open(int function) throws Exception {
        return CardActivityTest.openTool(app, CardActivityTest.picture(app, "overlay.png", 200, 150), function);
    }

    private static Fragment panel(EditActivity activity) {
        // Pending transactions run first, so the lookup returns the fragment that is showing now.
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.childFragmentContainer);
    }

    private static void click(Fragment panel, int id) {
        panel.getView().findViewById(id).performClick();
        // Also runs work posted with a delay of up to 200 ms, which covers panel swaps and dialogs
        // that a click triggers.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** The overlay tool's layer menu copies the layer; its layer panel sets a layer's opacity and keeps it. */
    @Test
    public void overlayMenuCopiesTheLayerAndTheLayerPanelSetsItsOpacity() throws Exception {
        EditActivity activity = open(ImageEditFunctionResultContract.FUN_OVERLAY);
        Fragment menu = panel(activity);
        assertTrue(menu instanceof PipMenuFragment);
        // With only one layer, delete starts disabled. After the copy below there are two layers
        // and it becomes enabled.
        assertFalse("one layer: nothing to delete", menu.getView().findViewById(R.id.btnDelete).isEnabled());

        click(menu, R.id.btnCopy);
        List<CollageInfo> layers = activity.getImageInfo().getCollageInfos();
        assertEquals(2, layers.size());
        assertTrue(menu.getView().findViewById(R.id.btnDelete).isEnabled());

        // btn_pip2 opens the layer panel, a PipFragment.
        click(menu, R.id.btn_pip2);
        Fragment layerPanel = panel(activity);
        assertTrue(layerPanel instanceof PipFragment);
        SeekBar alpha = layerPanel.getView().findViewById(R.id.sbar_range);
        // A complete gesture: start tracking, a user progress change to 40 (fromUser true, no
        // animation), then stop tracking, for listeners that act on either end.
        ReflectionHelpers.callInstanceMethod(SeekBar.class, alpha, "onStartTrackingTouch");
        ReflectionHelpers.callInstanceMethod(android.widget.ProgressBar.class, alpha, "setProgressInternal",
                ClassParameter.from(int.class, 40), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false));
        ReflectionHelpers.callInstanceMethod(SeekBar.class, alpha, "onStopTrackingTouch");
        click(layerPanel, R.id.ivSure);

        // Confirming returns to the same menu instance, not a new one.
        assertSame("back to the layer menu", menu, panel(activity));
        // Progress 40 is expected to become alpha 0.4 on the first layer's CollageInfo and on its
        // image object alike.
        assertEquals(0.4f, layers.get(0).getAlpha(), 1e-4);
        assertEquals(0.4f, layers.get(0).getImageObject().getAlpha(), 1e-4);
    }

    /** The text tool's menu adds a caption to the picture and deletes it; its tools follow the selection. */
    @Test
    public void textMenuAddsAndDeletesACaption() throws Exception {
        EditActivity activity = open(ImageEditFunctionResultContract.FUN_TEXT);
        Fragment menu = panel(activity);
        assertTrue(menu instanceof SubMenuFragment);
        // Style is disabled until a caption is selected.
        assertFalse(menu.getView().findViewById(R.id.btnStyle).isEnabled());

        click(menu, R.id.btnAdd);
        // Adding a caption opens the text panel. Confirming it returns to the menu with the new
        // caption in the word list.
        click(panel(activity), R.id.ivSure); // the text panel keeps the new caption
        assertSame("back to the text menu", menu, panel(activity));
        assertEquals(1, activity.getImageInfo().getWordInfoList().size());
        // The new caption becomes the drag handler's edited word, and that selection is what
        // enables style.
        assertSame(activity.getImageInfo().getWordInfoList().get(0), activity.getEditDragHandler().getEditWord());
        assertTrue(menu.getView().findViewById(R.id.btnStyle).isEnabled());

        // Deleting removes the selected caption, which empties the list and disables style again.
        click(menu, R.id.btnDelete);
        assertTrue(activity.getImageInfo().getWordInfoList().isEmpty());
        assertFalse(menu.getView().findViewById(R.id.btnStyle).isEnabled());
    }

    /** The sticker menu mirrors and copies the sticker being edited. */
    @Test
    public void stickerMenuMirrorsAndCopiesTheSticker() throws Exception {
        EditActivity activity = open(0);
        // The sticker is put on the picture and made the edited sticker before the menu opens,
        // because the menu's buttons act on the edited sticker.
        StickerInfo sticker = new StickerInfo();
        activity.getImageInfo().getStickerList().add(sticker);
        activity.getEditDragHandler().setEditSticker(sticker);
        assertTrue(activity.openPanel(EditActivity.PANEL_STICKER_MENU));
        Fragment menu = panel(activity);
        assertTrue(menu instanceof StickerMenuFragment);

        // Mirroring sets a horizontal flip on the edited sticker.
        click(menu, R.id.btnMirroring);
        assertEquals(FlipType.FLIP_TYPE_HORIZONTAL, sticker.getFlipType());
        // The copy is appended as the second sticker, keeps the horizontal flip and becomes the
        // edited sticker.
        click(menu, R.id.btnCopy);
        List<StickerInfo> stickers = activity.getImageInfo().getStickerList();
        assertEquals(2, stickers.size());
        assertEquals(FlipType.FLIP_TYPE_HORIZONTAL, stickers.get(1).getFlipType());
        assertSame(stickers.get(1), activity.getEditDragHandler().getEditSticker());
    }

    /** The watermark panel puts the default watermark on the picture (an undo step) and takes it off. */
    @Test
    public void watermarkPanelSetsAndRemovesTheWatermark() throws Exception {
        EditActivity activity = open(0);
        assertTrue(activity.openPanel(EditActivity.PANEL_WATERMARK));
        Fragment panel = panel(activity);
        assertTrue(panel instanceof WatermarkFragment);

        // The default watermark is expected at a path ending in watermark1.png, that file has to
        // exist on disk, and setting it records an undo step.
        click(panel, R.id.btnDefault);
        CollageInfo watermark = activity.getParamHandler().getWatermark();
        assertNotNull(watermark);
        assertTrue(watermark.getMediaPath().endsWith("watermark1.png"));
        assertTrue(new File(watermark.getMediaPath()).isFile());
        assertTrue(activity.getParamHandler().hasStep());

        // None removes the watermark, and confirming then closes the panel.
        click(panel, R.id.btnNone);
        assertNull(activity.getParamHandler().getWatermark());
        click(panel, R.id.ivSure);
        assertNull("the panel closes", panel(activity));
    }
}

/*
 * Robolectric tests for the editor's adjust, blur and filter panels. Each test opens the editor on
 * a 200 x 150 picture with a tool id, moves a seek bar through reflection or clicks a list item,
 * and checks the result on the first layer's PEImageObject and the editor's filter list. The
 * filter lists come from the server whose URL is set once for the class, and the asynchronous
 * results are awaited with waitFor. Both confirming and a confirmed cancel close the panel. A
 * cancel puts the picture back as the panel found it.
 */
package com.lannovo.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.PEImageObject;
import com.alvaza.models.VisualFilterConfig;
import com.lannovo.api.ActivityResultContract.ImageEditFunctionResultContract;
import com.lannovo.api.SdkEntry;
import com.lannovo.api.manager.ExportConfiguration;
import com.lannovo.api.manager.UIConfiguration;
import com.lannovo.uisdk.adapter.FilterLookupAdapter;
import com.lannovo.uisdk.bean.FilterInfo;
import com.lannovo.uisdk.bean.net.WebFilterInfo;
import com.lannovo.uisdk.fragment.BlurryFragment;
import com.lannovo.uisdk.fragment.FilterConfigFragment;
import com.lannovo.uisdk.fragment.filter.FilterFragmentLookup;
import com.lannovo.uisdk.util.helper.ImageObHelper;
import com.rensavex.psimage.App;
import com.lannovo.uisdk.ui.home.EditActivity;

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
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The editor's tool panels, each opened on a picture by its tool id and one change applied. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanelTest {
    /**
     * Set again by setUp before every test.
     */
    private Application app;

    /** The filter panel's lists come from the material server. */
    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("psimage.server.url", StandInServer.shared().url());
    }

    /**
     * Polls at most 200 times, 25 ms apart (about 5 s), idling the looper each time. It ends with
     * one more idle and does not fail on timeout, so the assertions that follow report it.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
    }

    @Before
    public void setUp() throws Exception {
        // SDK initialisation comes before the configuration call on its service.
        app = RuntimeEnvironment.getApplication();
        ((App) app).initSdk();
        SdkEntry.getSdkService().initConfiguration(new UIConfiguration.Builder().get(),
                new ExportConfiguration.Builder().get());
    }

    private EditActivity open(int function) throws Exception {
        return CardActivityTest.openTool(app, CardActivityTest.picture(app, "panel.png", 200, 150), function);
    }

    private static Fragment panel(EditActivity activity) {
        // Does not idle first, so callers idle the looper after a click before using this.
        return activity.getSupportFragmentManager().findFragmentById(R.id.childFragmentContainer);
    }

    /** Moves a seek bar as the user's hand does. */
    static void drag(SeekBar bar, int progress) {
        // Presses the bar, starts tracking, sets the progress as a user change (fromUser true, no
        // animation), then stops tracking. Listeners that only apply a change on stop therefore
        // see the final value. It is package-visible so other tests in this package can use it.
        bar.setPressed(true);
        ReflectionHelpers.callInstanceMethod(SeekBar.class, bar, "onStartTrackingTouch");
        ReflectionHelpers.callInstanceMethod(android.widget.ProgressBar.class, bar, "setProgressInternal",
                ClassParameter.from(int.class, progress), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false));
        ReflectionHelpers.callInstanceMethod(SeekBar.class, bar, "onStopTrackingTouch");
    }

    private static PEImageObject pictureOf(EditActivity activity) {
        return activity.getImageInfo().getCollageInfos().get(0).getImageObject();
    }

    @Test
    public void adjustPanelBrightensThePictureAndKeepsItOnSure() throws Exception {
        EditActivity activity = open(ImageEditFunctionResultContract.FUN_ADJUST);
        Fragment panel = panel(activity);
        assertTrue(panel instanceof FilterConfigFragment);

        // Progress 80 is expected to appear as brightness 0.6 (not 80/100), both in the editor's
        // single filter and in the picture's filter list.
        drag(panel.getView().findViewById(R.id.sbar_range), 80);
        panel.getView().findViewById(R.id.ivSure).performClick();
        ShadowLooper.idleMainLooper();

        assertNull("the panel closes", panel(activity));
        List<Object> filters = activity.getEditor().getFilters();
        assertEquals(1, filters.size());
        assertEquals(0.6f, ((FilterInfo) filters.get(0)).getMediaParamImp().getBrightness(), 1e-4);
        List<VisualFilterConfig> onPicture = pictureOf(activity).getFilterList();
        assertEquals(1, onPicture.size());
        assertEquals(0.6f, onPicture.get(0).getBrightness(), 1e-4);
    }

    @Test
    public void adjustPanelCancelledAfterAChangeRestoresThePicture() throws Exception {
        EditActivity activity = open(ImageEditFunctionResultContract.FUN_ADJUST);
        Fragment panel = panel(activity);
        drag(panel.getView().findViewById(R.id.sbar_range), 80);
        // Moving the bar alone already puts a filter on the picture, before anything is confirmed.
        assertEquals(1, pictureOf(activity).getFilterList().size());

        // Cancel opens a confirmation dialog, and its positive button discards the change.
        panel.getView().findViewById(R.id.ivCancel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnPositive).performClick();
        ShadowLooper.idleMainLooper();

        assertNull("the panel closes", panel(activity));
        assertTrue(activity.getEditor().getFilters().isEmpty());
        // A list that is either null or empty counts as the picture having no filters.
        assertTrue(pictureOf(activity).getFilterList() == null || pictureOf(activity).getFilterList().isEmpty());
    }

    /** Each tool opens its panel on the picture, and one change in the panel reaches the picture. */
    @Test
    public void eachPanelOpensFromItsToolAndOneChangeApplies() throws Exception {
        EditActivity blur = open(ImageEditFunctionResultContract.FUN_BLUR);
        Fragment panel = panel(blur);
        assertTrue(panel instanceof BlurryFragment);
        // The gaussian button selects the blur type, and its bar then sets the intensity live:
        // progress 40 becomes 0.4.
        panel.getView().findViewById(R.id.btn_gaussian).performClick();
        drag(panel.getView().findViewById(R.id.sb_gaussian), 40);
        VisualFilterConfig.BlurConfig config = pictureOf(blur).getBlurConfig();
        assertEquals(VisualFilterConfig.BlurConfig.BlurType.GAUSSIAN, config.getBlurType());
        assertEquals(0.4f, config.getIntensity(), 1e-4);

        EditActivity filter = open(ImageEditFunctionResultContract.FUN_FILTER);
        panel = panel(filter);
        assertTrue(panel instanceof FilterFragmentLookup);
        RecyclerView filters = panel.getView().findViewById(R.id.recyclerViewFilter);
        // The filters arrive from the server, and 3 items are expected across both sorts.
        waitFor(() -> filters.getAdapter().getItemCount() == 3);
        assertEquals("the filters of both sorts", 3, filters.getAdapter().getItemCount());
        // A measure and layout pass is needed so the first item has a view holder to click.
        filters.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        filters.layout(0, 0, 1000, 200);
        // Clicking a filter downloads it asynchronously, so the test waits until the picture's
        // filter list is filled. The file is then expected to be a .png.
        filters.findViewHolderForAdapterPosition(0).itemView.performClick();
        PEImageObject picture = pictureOf(filter);
        waitFor(() -> picture.getFilterList() != null && !picture.getFilterList().isEmpty());
        assertEquals("1011", ImageObHelper.getImageOb(picture).getFilter().getMaterialId());
        assertTrue(picture.getFilterList().get(0).mFilterFilePath.endsWith(".png"));
    }

    /** Each filter is downloaded to a file of its own; the one chosen last stays on the picture after ✓. */
    @Test
    public void filterPanelKeepsEachFilterInItsOwnFileAndTheChosenOneOnSure() throws Exception {
        EditActivity activity = open(ImageEditFunctionResultContract.FUN_FILTER);
        Fragment panel = panel(activity);
        RecyclerView filters = panel.getView().findViewById(R.id.recyclerViewFilter);
        FilterLookupAdapter adapter = (FilterLookupAdapter) filters.getAdapter();
        waitFor(() -> adapter.getItemCount() == 3);
        filters.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        filters.layout(0, 0, 1000, 200);
        // The first two filters are clicked in turn, each waiting for its download to set a local
        // path, so both files exist before they are compared.
        for (int i = 0; i < 2; i++) {
            WebFilterInfo item = adapter.getItem(i);
            filters.findViewHolderForAdapterPosition(i).itemView.performClick();
            waitFor(() -> item.getLocalPath() != null);
        }
        String first = adapter.getItem(0).getLocalPath();
        String second = adapter.getItem(1).getLocalPath();
        assertNotEquals(first, second);
        assertTrue(new File(first).isFile() && new File(second).isFile());

        // Confirming keeps only the filter chosen last, which here is the second one's file.
        panel.getView().findViewById(R.id.ivSure).performClick();
        ShadowLooper.idleMainLooper();

        assertNull("the panel closes", panel(activity));
        List<VisualFilterConfig> onPicture = pictureOf(activity).getFilterList();
        assertEquals(1, onPicture.size());
        assertEquals(second, onPicture.get(0).mFilterFilePath);
    }

    /** Cancelling a panel after a change puts the picture back as the panel found it. */
    @Test
    public void panelCancelledAfterAChangeRestoresThePicture() throws Exception {
        EditActivity activity = open(ImageEditFunctionResultContract.FUN_BLUR);
        Fragment panel = panel(activity);
        // Progress 70 on the edges strength bar is expected to become blur intensity 0.7, applied
        // live.
        drag(panel.getView().findViewById(R.id.sb_edges_strength), 70);
        assertEquals(0.7f, pictureOf(activity).getBlurConfig().getIntensity(), 1e-4);

        panel.getView().findViewById(R.id.ivCancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        ShadowLooper.idleMainLooper();

        assertNull("the panel closes", panel(activity));
        // The picture had no blur config when the panel opened, so confirming the cancel leaves it
        // with none.
        assertNull(pictureOf(activity).getBlurConfig());
    }
}

/*
 * Robolectric tests for the editor's doodle (graffiti) tool, run against the shared test server.
 * That server's URL is put in a system property before any test. Each test re-initialises the SDK
 * with default configurations and opens the editor on a 200 by 150 picture through
 * CardActivityTest's helpers. It then finds the tool's panel in the child fragment container and
 * the DoodleView laid over the picture. One test draws a stroke and confirms, one undoes and
 * redoes the stroke before confirming, and one switches to the material and shape pen tabs.
 * Results are read from the editor's image info and from the activity-scoped pen view model.
 */
package com.lannovo.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.lannovo.api.ActivityResultContract.ImageEditFunctionResultContract;
import com.lannovo.api.SdkEntry;
import com.lannovo.api.manager.ExportConfiguration;
import com.lannovo.api.manager.UIConfiguration;
import com.lannovo.uisdk.bean.model.doodle.DoodleInfo;
import com.lannovo.uisdk.data.vm.GraffitiPenVM;
import com.lannovo.uisdk.fragment.doodle.DoodleFragment;
import com.lannovo.uisdk.ui.home.EditActivity;
import com.lannovo.uisdk.widget.DoodleView;
import com.rensavex.psimage.App;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The doodle panels, each opened on a picture from its tool and one change applied. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoodlePanelTest {
    /**
     * The Robolectric application, set again by setUp before each test.
     */
    private Application app;

    /** The pens' lists and files come from the material server. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once per class, before any setUp initialises the SDK, so the property carries this
        // server's URL by the time pen lists and files are requested.
        System.setProperty("psimage.server.url", StandInServer.shared().url());
    }

    /**
     * Unlike CardActivityTest.waitFor, this version never fails on its own. It polls up to 200
     * times with a 25 ms sleep, runs only tasks already due, and then idles once more. The
     * assertions after the call are what catch a condition that never came true.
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
        app = RuntimeEnvironment.getApplication();
        ((App) app).initSdk();
        // The SDK service gets builder-default UI and export configurations after initSdk, so
        // every test's editor starts from the same settings.
        SdkEntry.getSdkService().initConfiguration(new UIConfiguration.Builder().get(),
                new ExportConfiguration.Builder().get());
    }

    private EditActivity open(int function) throws Exception {
        // Each call rewrites the same doodle.png in the cache, so every test opens on a fresh blue
        // 200 by 150 picture.
        return CardActivityTest.openTool(app, CardActivityTest.picture(app, "doodle.png", 200, 150), function);
    }

    /**
     * The fragment now in the child container, or null when no panel is open.
     */
    private static Fragment panel(EditActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.childFragmentContainer);
    }

    /**
     * Returns the first direct child of group that is an instance of type, or null if there is
     * none. Deeper levels are not searched.
     */
    private static <T extends View> T child(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return type.cast(group.getChildAt(i));
            }
        }
        return null;
    }

    /** A finger drawn across the view, as the user's hand does. */
    private static void stroke(View view) {
        // Laying the view out at the picture's 200 by 150 size puts the touch points inside it.
        // The stroke goes down at (20,20), moves through (80,60) to (150,120) and lifts there,
        // with 10 ms between events.
        view.layout(0, 0, 200, 150);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 80, 60, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 120, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 150, 120, 0));
    }

    @Test
    public void graffitiToolDrawsAStrokeThatStaysOnSure() throws Exception {
        EditActivity activity = open(ImageEditFunctionResultContract.FUN_GRAFFITI);
        Fragment panel = panel(activity);
        assertTrue(panel instanceof DoodleFragment);
        View toolbar = activity.getSureView();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // Before any pen tab is tapped, the panel holds exactly one child fragment.
        assertTrue("the basic pens show first", panel.getChildFragmentManager().getFragments().size() == 1);
        RecyclerView pens = panel.getView().findViewById(R.id.rvPen);
        // The pen list fills from the server asynchronously. The wait ends when one item is
        // present, and the assert below fails if it never arrives.
        waitFor(() -> pens.getAdapter().getItemCount() == 1);
        assertEquals("the server's basic pen", 1, pens.getAdapter().getItemCount());

        DoodleView doodleView = child(activity.getContainer(), DoodleView.class);
        stroke(doodleView);
        ShadowLooper.idleMainLooper();
        // A finished stroke enables the toolbar's revoke button.
        assertTrue("the stroke can be revoked", toolbar.findViewById(R.id.btnRevoke).isEnabled());

        // Confirming closes the panel and removes the DoodleView from the container. The stroke is
        // kept as one DoodleInfo holding one item.
        panel.getView().findViewById(R.id.ivSure).performClick();
        ShadowLooper.idleMainLooper();

        assertNull("the panel closes", panel(activity));
        assertNull("the touch layer leaves the picture", child(activity.getContainer(), DoodleView.class));
        List<DoodleInfo> doodles = activity.getImageInfo().getDoodleList();
        assertEquals(1, doodles.size());
        assertEquals(1, doodles.get(0).getDoodle().getDoodleItemList().size());
    }

    @Test
    public void aStrokeUndoneAndRedoneIsKeptAmongTheStepsThatDraftsSave() throws Exception {
        EditActivity activity = open(ImageEditFunctionResultContract.FUN_GRAFFITI);
        Fragment panel = panel(activity);
        View toolbar = activity.getSureView();
        stroke(child(activity.getContainer(), DoodleView.class));
        ShadowLooper.idleMainLooper();
        // btnRevoke takes the stroke back and btnUndo restores it. The confirmed doodle must
        // therefore still hold one item and list it as one step.
        toolbar.findViewById(R.id.btnRevoke).performClick();
        toolbar.findViewById(R.id.btnUndo).performClick();

        panel.getView().findViewById(R.id.ivSure).performClick();
        ShadowLooper.idleMainLooper();
        DoodleInfo doodle = activity.getImageInfo().getDoodleList().get(0);
        assertEquals(1, doodle.getDoodle().getDoodleItemList().size());
        assertEquals("the redone stroke is a step again", 1, doodle.getStepList().size());
    }

    @Test
    public void materialPensListTheServersSortsAndShapePensSetTheShape() throws Exception {
        EditActivity activity = open(ImageEditFunctionResultContract.FUN_GRAFFITI);
        Fragment panel = panel(activity);
        // Scoped to the activity, so this is the same instance as any other request to the
        // activity's provider for GraffitiPenVM.
        GraffitiPenVM pen = new ViewModelProvider(activity).get(GraffitiPenVM.class);

        panel.getView().findViewById(R.id.materialPen).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView sorts = panel.getView().findViewById(R.id.rv_sort);
        RecyclerView materials = panel.getView().findViewById(R.id.rv_data);
        // The server's materials load asynchronously. Once two are listed, the sort list holds a
        // single entry.
        waitFor(() -> materials.getAdapter().getItemCount() == 2);
        assertEquals("the basic sort is kept apart", 1, sorts.getAdapter().getItemCount());
        assertEquals(2, materials.getAdapter().getItemCount());

        panel.getView().findViewById(R.id.shapePen).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView shapes = panel.getView().findViewById(R.id.rvShape);
        // Measuring and laying out at 1000 by 100 makes the RecyclerView bind its items. Without
        // it, findViewHolderForAdapterPosition returns null.
        shapes.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        shapes.layout(0, 0, 1000, 100);
        // Tapping adapter position 3 in the shape list sets shape type 2 on the shared pen view
        // model.
        shapes.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals("the rectangle", 2, pen.getShapeType());
    }
}

/*
 * Robolectric tests for the mosaic brush opened from the layer menu. One test presses the menu's
 * mosaic button, waits for the pen list, paints one down-move-up stroke on the DoodleView and
 * confirms. It then checks that the undo step and the doodle are kept on the picture's ImageOb and
 * PEImageObject. The other test repeatedly points PathUtils at fresh folders and reads the mosaic
 * pen on the main thread while the pen view model loads it on a worker. The panel helper idles the
 * looper before looking up the fragment, and waitForPens polls the view model's type LiveData.
 */
package com.lannovo.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.PEImageObject;
import com.lannovo.api.ActivityResultContract.ImageEditFunctionResultContract;
import com.lannovo.api.SdkEntry;
import com.lannovo.api.manager.ExportConfiguration;
import com.lannovo.api.manager.UIConfiguration;
import com.lannovo.bean.SortBean;
import com.lannovo.image2.PathUtils;
import com.lannovo.uisdk.bean.model.ImageOb;
import com.lannovo.uisdk.bean.model.doodle.DoodleManager;
import com.lannovo.uisdk.data.vm.DoodleMosaicPenVM;
import com.lannovo.uisdk.fragment.doodle.MosaicBrushFragment;
import com.lannovo.uisdk.fragment.main.child.PipMenuFragment;
import com.lannovo.uisdk.ui.home.EditActivity;
import com.lannovo.uisdk.widget.DoodleView;
import com.rensavex.psimage.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The layer menu's mosaic brush, opened on a picture: one stroke kept on sure. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MosaicBrushPanelTest {

    private static Fragment panel(EditActivity activity) {
        // Pending fragment transactions and posted work run first, so the fragment returned is the
        // one a click has just put in place.
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.childFragmentContainer);
    }

    /** Waits until the pen list's loading on its worker has answered. */
    private static void waitForPens(DoodleMosaicPenVM pens) throws InterruptedException {
        // Polls at most 2400 times, 25 ms apart (about 60 s). It returns quietly on timeout and
        // leaves the failure to the assertions that follow.
        for (int i = 0; i < 2400 && pens.getTypeLiveData().getValue() == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void mosaicBrushPaintsAStrokeThatThePictureKeepsOnSure() throws Exception {
        // There is no @Before in this class, so each test does its own SDK setup. This one also
        // sets the UI and export configuration because it builds the editor.
        Application app = RuntimeEnvironment.getApplication();
        ((App) app).initSdk();
        SdkEntry.getSdkService().initConfiguration(new UIConfiguration.Builder().get(),
                new ExportConfiguration.Builder().get());
        File picture = CardActivityTest.picture(app, "mosaic.png", 200, 150);
        Intent intent = new ImageEditFunctionResultContract().createIntent(app,
                new ImageEditFunctionResultContract.Param(picture.getPath(), ImageEditFunctionResultContract.FUN_OVERLAY));
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        // Runs work posted up to 200 ms ahead, so the layer menu is in place before it is read.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Fragment menu = panel(activity);
        assertTrue(menu instanceof PipMenuFragment);

        menu.getView().findViewById(R.id.btn_doodle_mosaic).performClick();
        Fragment panel = panel(activity);
        assertTrue(panel instanceof MosaicBrushFragment);
        RecyclerView pens = panel.getView().findViewById(R.id.rvMosaic);
        // Takes the activity-scoped DoodleMosaicPenVM and waits until its type list has answered
        // before the pens are counted.
        waitForPens(new ViewModelProvider(activity).get(DoodleMosaicPenVM.class));
        assertEquals("the app's mosaic pen", 1, pens.getAdapter().getItemCount());

        ViewGroup container = activity.getContainer();
        View doodleView = null;
        // Keeps the last DoodleView among the container's children. If there is none, doodleView
        // stays null and the layout call below throws.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof DoodleView) {
                doodleView = container.getChildAt(i);
            }
        }
        // Gives the touch layer the picture's 200 x 150 size so that the touches below fall inside
        // it.
        doodleView.layout(0, 0, 200, 150);
        // One down time shared by all three events, with event times 10 ms apart, makes them read
        // as a single stroke.
        long t = SystemClock.uptimeMillis();
        doodleView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        doodleView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 80, 60, 0));
        doodleView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 150, 120, 0));
        ShadowLooper.idleMainLooper();
        // An enabled revoke button shows that the stroke was recorded as an undoable step.
        assertTrue("the stroke can be revoked", activity.getSureView().findViewById(R.id.btnRevoke).isEnabled());

        panel.getView().findViewById(R.id.ivSure).performClick();
        // Confirming returns to the same menu fragment instance and detaches the DoodleView from
        // the container.
        assertSame("back to the layer menu", menu, panel(activity));
        assertNull("the touch layer leaves the picture", doodleView.getParent());
        PEImageObject image = activity.getImageInfo().getCollageInfos().get(0).getImageObject();
        ImageOb imageOb = (ImageOb) image.getTag();
        // After confirming, both the ImageOb's step list and the picture's doodle hold exactly one
        // entry, and the doodle object is shared between them.
        assertEquals(1, imageOb.getDoodleInfo().getStepList().size());
        assertSame("the picture carries the mosaic", imageOb.getDoodleInfo().getDoodle(), image.getDoodle());
        assertEquals(1, image.getDoodle().getDoodleItemList().size());
    }

    /**
     * On a first opening the panel reads the mosaic pen on the main thread while its pen list loads it on a
     * worker, both from a folder not yet unpacked: each gets the pen, opening after opening.
     */
    @Test
    public void firstOpeningsGetTheMosaicPenOnBothThreads() throws Exception {
        // No activity is built here, so only the SDK initialisation is needed.
        Application app = RuntimeEnvironment.getApplication();
        ((App) app).initSdk();
        SortBean sort = new SortBean("0", "mosaicBrush");
        // Twenty rounds, each under a new folder named first0 to first19, so that every round
        // starts from a folder in which nothing has been unpacked.
        for (int i = 0; i < 20; i++) {
            File base = new File(app.getCacheDir(), "first" + i);
            // The wrapper sends both the cache dir and the external files dir into this round's
            // folder, so PathUtils resolves its paths there.
            PathUtils.initialize(new ContextWrapper(app) {
                @Override
                public File getCacheDir() {
                    return new File(base, "cache");
                }

                @Override
                public File getExternalFilesDir(String type) {
                    return new File(base, "files");
                }
            });
            // A fresh view model each round. requestItems starts the worker load before the
            // main-thread read, so the two reads of the pen overlap.
            DoodleMosaicPenVM pens = new DoodleMosaicPenVM(app);
            pens.requestItems(sort);
            assertNotNull("the panel's mosaic pen", DoodleManager.getInstance().getMosaicConfig(app));
            waitForPens(pens);
            assertNotNull("the pen list's mosaic pen", pens.getItemList(sort));
        }
    }
}

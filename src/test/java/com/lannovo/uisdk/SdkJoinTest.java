/*
 * Checks that the app's own SDK setup leaves the editor ready, and that the editor's save shows
 * the app's size dialog as its export guide. The test sets up through the app and turns on the
 * custom export guide. It opens the editor on a generated 200×150 picture with the filter function
 * and clicks the right button. It then picks 720 and saves in the dialog, and reads the outcome
 * from the latest toast.
 */
package com.lannovo.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.lannovo.api.ActivityResultContract.ImageEditFunctionResultContract;
import com.lannovo.api.SdkEntry;
import com.lannovo.api.manager.ExportConfiguration;
import com.lannovo.api.manager.UIConfiguration;
import com.lannovo.uisdk.ui.home.EditActivity;
import com.rensavex.psimage.App;
import com.rensavex.psimage.view.SizeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SdkJoinTest {

    @Test
    public void appInitSdkSetsUpTheEditorWhoseSaveAsksTheAppsSizeDialog() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        app.initSdk();
        assertTrue(SdkEntry.isInitialized());
        // This runs after initSdk, which the assertion above shows has set up the entry;
        // useCustomExportGuide(true) is the setting this test relies on for the save click to show
        // a dialog.
        SdkEntry.getSdkService().initConfiguration(new UIConfiguration.Builder().get(),
                new ExportConfiguration.Builder().useCustomExportGuide(true).get());
        File picture = CardActivityTest.picture(app, "join.png", 200, 150);
        Intent intent = new ImageEditFunctionResultContract().createIntent(app,
                new ImageEditFunctionResultContract.Param(picture.getPath(), ImageEditFunctionResultContract.FUN_FILTER));
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();

        activity.findViewById(R.id.btnRight).performClick();
        // Idling runs the work the click posted to the main looper, so the dialog exists before
        // getLatestDialog reads it.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("the app's size dialog is the export guide", dialog instanceof SizeDialog);

        // The size is picked before btnSave is clicked, and the looper is idled again so the
        // export's toast is posted before it is read.
        dialog.findViewById(R.id.btn720).performClick();
        dialog.findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
        // the engine, set up without a licence, refuses the export
        assertEquals(app.getString(R.string.lannovo_save_error), ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Robolectric test for saving from the editor when the host supplies a custom export guide. Guide
 * records the context it is asked with and answers at once through SdkEntry.onContinueExport, and
 * it returns null for each of its album and template contracts. The test registers Guide with
 * SdkEntry.init, turns the custom guide on with a minimum side of 960, and opens the editor at the
 * adjust tool. After a tap on the right button, it checks that the guide was asked with the
 * activity, that the save-error toast appeared, and that the activity did not finish.
 */
package com.lannovo.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.alvaza.PECore;
import com.alvaza.models.PEImageObject;
import com.lannovo.api.ActivityResultContract.ImageEditFunctionResultContract;
import com.lannovo.api.SdkEntry;
import com.lannovo.api.callback.IExportCallBack;
import com.lannovo.api.manager.ExportConfiguration;
import com.lannovo.api.manager.UIConfiguration;
import com.lannovo.bean.template.RReplaceMedia;
import com.lannovo.uisdk.ui.home.EditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {

    /** The host's export guide: answers at once with a shortest side of 480. */
    private static class Guide implements IExportCallBack {
        /**
         * Set by onExport; it stays null if the editor never calls the guide.
         */
        Context asked;

        @Override
        public void onExport(Context context, int type) {
            asked = context;
            // The answer is given inside onExport itself, with no deferral.
            SdkEntry.onContinueExport(context, false, 480);
        }

        @Override
        public ActivityResultContract<Void, ArrayList<String>> onActionAlbum() {
            // Null is returned from each contract method of the guide.
            return null;
        }

        @Override
        public ActivityResultContract<ArrayList<RReplaceMedia>, ArrayList<PEImageObject>> onActionTemplateAlbum() {
            return null;
        }

        @Override
        public ActivityResultContract<Void, Boolean> onActionMakeTemplate() {
            return null;
        }
    }

    @Test
    public void savingAsksTheHostsExportGuideThenReachesTheEngineWhoseLicenceRefuses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PECore.initialize(app, "app-key", "app-token", "", false);
        Guide guide = new Guide();
        SdkEntry.init(app, guide);
        SdkEntry.getSdkService().initConfiguration(new UIConfiguration.Builder().get(),
                new ExportConfiguration.Builder().useCustomExportGuide(true).setMinSide(960).get());
        File picture = CardActivityTest.picture(app, "edit.png", 200, 150);
        Intent intent = new ImageEditFunctionResultContract().createIntent(app,
                new ImageEditFunctionResultContract.Param(picture.getPath(), ImageEditFunctionResultContract.FUN_ADJUST));
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        // The editor reports the tool named in the contract's Param.
        assertEquals(ImageEditFunctionResultContract.FUN_ADJUST, activity.getFunction());

        activity.findViewById(R.id.btnRight).performClick();
        // Runs the work posted by the save, so the toast exists before the asserts.
        ShadowLooper.idleMainLooper();

        assertSame("the guide is asked with the editor", activity, guide.asked);
        // The save ends with the save-error toast, and the editor stays open.
        assertEquals(app.getString(R.string.lannovo_save_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}

/*
 * Checks the tint editor with and without an input picture. With a generated 200×100 picture under
 * _param_edit_image_path, the view model starts at intensity 2, and the image it builds for the
 * save draws blue at the centre of a 20×10 frame. Save then ends with the engine's export auth
 * failure log and the save error toast, and the activity stays open. Without the extra, the
 * activity is already finishing once setup returns.
 */
package com.lannovo.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.lifecycle.ViewModelProvider;

import com.alvaza.PECore;
import com.alvaza.VirtualImage;
import com.lannovo.api.SdkEntry;
import com.lannovo.api.manager.ExportConfiguration;
import com.lannovo.api.manager.UIConfiguration;
import com.lannovo.uisdk.data.vm.TintEditViewModel;
import com.lannovo.uisdk.ui.tint.TintEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TintEditTest {

    @Test
    public void tintEditorOpensOnItsPictureAndItsSaveReachesTheEngineWhoseLicenceRefuses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Engine first, then the SDK entry, then default UI and export configurations, all before
        // the activity is built.
        PECore.initialize(app, "app-key", "app-token", "", false);
        SdkEntry.init(app, null);
        SdkEntry.getSdkService().initConfiguration(new UIConfiguration.Builder().get(), new ExportConfiguration.Builder().get());
        File picture = CardActivityTest.picture(app, "tint.png", 200, 100);
        Intent intent = new Intent(app, TintEditActivity.class).putExtra("_param_edit_image_path", picture.getPath());
        TintEditActivity activity = Robolectric.buildActivity(TintEditActivity.class, intent).setup().get();

        // The picture that the save exports is the one handed in, 1080 wide at its width-over-height
        // aspect (TintPathPicker).
        TintEditViewModel viewModel = new ViewModelProvider(activity).get(TintEditViewModel.class);
        assertEquals(2f, viewModel.getIntensity(), 1e-4);
        VirtualImage saved = viewModel.createImage();
        Bitmap frame = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        // The snapshot runs on its own worker thread, not the test thread, and is awaited for at
        // most 20 s; its boolean result must be true.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        assertTrue(worker.submit(() -> saved.getSnapshot(app, 0f, frame)).get(20, TimeUnit.SECONDS));
        worker.shutdown();
        // (10, 5) is the centre of the 20×10 frame.
        assertEquals(Color.BLUE, frame.getPixel(10, 5));

        activity.findViewById(R.id.save_btn).performClick();
        ShadowLooper.idleMainLooper();

        // The tag and message prefix are matched as the engine writes them; startsWith allows any
        // detail after the prefix.
        assertTrue("the engine's licence check refused the save", ShadowLog.getLogsForTag("AlvaZa(VirturalImage)").stream()
                .anyMatch(log -> log.msg.startsWith("Export auth failed")));
        assertEquals(app.getString(R.string.lannovo_save_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutAPictureTheTintEditorCloses() {
        Application app = RuntimeEnvironment.getApplication();
        // No path extra is given, so setup alone must leave the activity finishing.
        TintEditActivity activity = Robolectric.buildActivity(TintEditActivity.class,
                new Intent(app, TintEditActivity.class)).setup().get();
        assertTrue(activity.isFinishing());
    }
}

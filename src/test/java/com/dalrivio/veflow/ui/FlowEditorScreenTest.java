package com.dalrivio.veflow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import com.dalrivio.veflow.ui.activity.CropActivity;
import com.dalrivio.veflow.ui.activity.PictureFlowActivity;
import com.rensavex.psimage.App;
import com.rensavex.psimage.R;
import com.rensavex.psimage.StartScreenshot;
import com.rensavex.psimage.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Home's 转场: album, crop, then the flow editor, laid out on the screen, which leaves its loading once a frame is drawn. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FlowEditorScreenTest {

    @BeforeClass
    public static void host() throws Exception {
        StartScreenshot.hostSetUp();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void assertOnScreen(Activity screen, int id) {
        View view = screen.findViewById(id);
        Rect shown = new Rect();
        assertTrue(screen.getResources().getResourceEntryName(id) + " is not shown", view.getGlobalVisibleRect(shown));
        Rect display = new Rect(0, 0, 720, 1280);
        assertTrue(shown + " off " + display, display.contains(shown) && view.getHeight() > 0
                && shown.height() == view.getHeight());
    }

    @Test
    public void theEditorFromHomeIsOnScreenAndLeavesItsLoadingAtTheFirstFrame() throws Exception {
        App app = App.getContext();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File picture = new File(app.getCacheDir(), "flow.png");
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(home);
        home.findViewById(R.id.btn_flow).performClick();
        ShadowLooper.idleMainLooper();
        Intent album = shadow.getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture.getPath());
        shadow.receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("media_list", paths));

        Intent cropIntent = shadow.getNextStartedActivityForResult().intent;
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        ShadowLooper.idleMainLooper();
        assertOnScreen(crop, R.id.btnExport);
        assertOnScreen(crop, R.id.rlVideo);
        crop.findViewById(R.id.btnExport).performClick();
        waitFor(crop::isFinishing);
        shadow.receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        Intent flowIntent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(PictureFlowActivity.class.getName(), flowIntent.getComponent().getClassName());
        PictureFlowActivity flow = Robolectric.buildActivity(PictureFlowActivity.class, flowIntent).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        assertOnScreen(flow, R.id.mainMenu);
        assertOnScreen(flow, R.id.videoView);
        assertOnScreen(flow, R.id.btnExport);
        assertFalse(flow.isFinishing());
    }
}

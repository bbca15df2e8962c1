package com.rensavex.psimage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;


import com.lannovo.api.ActivityResultContract.ImageEditFunctionResultContract;
import com.lannovo.uisdk.ui.home.EditActivity;
import com.rensavex.psimage.App;
import com.rensavex.psimage.R;
import com.rensavex.psimage.activity.ExportPreviewActivity;
import com.rensavex.psimage.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** The home screen's photo tools: through the album and the editor to the export preview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobsTest {

    private static File picture(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(App.getContext().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void skyToolGoesThroughAlbumAndEditorToTheExportPreviewOfANonVipUser() throws Exception {
        File picked = picture("picked.png");
        File edited = picture("edited.png");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ShadowActivity shadow = shadowOf(home);

        home.findViewById(R.id.btn_sky).performClick();
        Intent album = shadow.getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picked.getPath());
        shadow.receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("media_list", paths));

        Intent editor = shadow.getNextStartedActivityForResult().intent;
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(ImageEditFunctionResultContract.FUN_SKY, editor.getIntExtra("_param_edit_function", -1));
        shadow.receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("edit_result", edited.getPath()));

        Intent preview = shadow.getNextStartedActivity();
        assertEquals(ExportPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(edited.getPath(), preview.getStringExtra("Path"));
    }
}

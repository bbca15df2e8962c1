/*
 * Writes a 100 by 60 red PNG, opens the cutout screen on it through the imgPath extra, picks the
 * tool at list position 4, saves, and checks the size and pixels of the returned file. The check
 * at (24,24) expects opaque red in the middle, and the one at (1,1) expects a pixel with alpha 0
 * near a corner.
 */
package com.rensavex.psimage.editor.crop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.rensavex.psimage.App;
import com.rensavex.psimage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutoutActivityTest {

    /** The circle tool cuts the picture to the circle's square, clear in its corners; save hands back the file. */
    @Test
    public void circleToolCutsThePictureAndSaveWritesIt() throws Exception {
        App app = App.getContext();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bitmap red = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File picture = new File(app.getCacheDir(), "red.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, CutoutActivity.class).putExtra("imgPath", picture.getPath());
        CutoutActivity activity = Robolectric.buildActivity(CutoutActivity.class, intent).setup().get();
        // The main looper is idled so the tool list binds and lays out its rows; without it
        // findViewHolderForAdapterPosition can return null.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView tools = activity.findViewById(R.id.rv);
        // The tool is chosen by index, so reordering the tool list changes which tool this test
        // uses.
        tools.findViewHolderForAdapterPosition(4).itemView.performClick();
        activity.findViewById(R.id.topbar_right_btn1).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String saved = shadowOf(activity).getResultIntent().getStringExtra("handleResultPath");
        Bitmap cut = BitmapFactory.decodeFile(saved);
        assertEquals(48, cut.getWidth());
        assertEquals(48, cut.getHeight());
        // Only one interior pixel and one corner pixel are checked, not the whole outline.
        assertEquals(Color.RED, cut.getPixel(24, 24));
        assertEquals(0, Color.alpha(cut.getPixel(1, 1)));
    }
}

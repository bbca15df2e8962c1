/*
 * Writes a blue 200x300 PNG and builds an IdPhotoModel from a hand-filled Parcel. It opens the
 * ID-photo editor with both and checks three steps in order. First, the picture loads and the
 * frame takes the model's 295:413 shape. Second, tapping the second background swatch paints the
 * frame. Third, the save button shows a dialog.
 */
package com.rensavex.psimage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.rensavex.psimage.App;
import com.rensavex.psimage.R;
import com.rensavex.psimage.entity.IdPhotoModel;
import com.zero.magicshow.zoom.SuperImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdPhotoEditActivityTest {

    /** Opened with a picture and a 295x413 photo size: the picture loads into a frame of that shape; a tapped colour becomes its background; 保存 asks the format. */
    @Test
    public void opensThePictureAppliesTheTappedBackgroundColourAndAsksTheSaveFormat() throws Exception {
        Application app = (Application) App.getContext();
        Bitmap picture = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        File file = new File(app.getCacheDir(), "id_photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The values are written in the order the IdPhotoModel(Parcel) constructor reads them: a
        // long, the size name, an int, the width 295, the height 413 and two more ints. Only 295
        // and 413 are checked below.
        Parcel parcel = Parcel.obtain();
        parcel.writeLong(1);
        parcel.writeString("一寸");
        parcel.writeInt(0);
        parcel.writeInt(295);
        parcel.writeInt(413);
        parcel.writeInt(25);
        parcel.writeInt(35);
        // Rewinds to the start so the constructor reads from the first value written, not from
        // past the end.
        parcel.setDataPosition(0);
        Intent intent = new Intent(app, IdPhotoEditActivity.class)
                .putExtra("Picture", file.getAbsolutePath())
                .putExtra("IdPhotoModel", new IdPhotoModel(parcel));
        IdPhotoEditActivity activity = Robolectric.buildActivity(IdPhotoEditActivity.class, intent).setup().get();

        SuperImageView image = activity.findViewById(R.id.image_view);
        // The picture loads in the background, so each round advances the main looper's clock 25
        // ms and sleeps 25 ms. This repeats up to 200 times until the view holds its original
        // bitmap.
        for (int i = 0; i < 200 && image.getOriginalBitmap() == null; i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        assertNotNull(image.getOriginalBitmap());
        FrameLayout frame = activity.findViewById(R.id.fl_picture);
        // 295 / 413 is about 0.714. The frame's laid-out width over height must match it within
        // 0.01, whatever absolute size the frame got.
        assertEquals(295f / 413f, frame.getLayoutParams().width / (float) frame.getLayoutParams().height, 0.01f);

        RecyclerView colours = activity.findViewById(R.id.recycler_bg);
        // Idles first so the colour list has bound its rows; without that,
        // findViewHolderForAdapterPosition(1) can return null.
        ShadowLooper.idleMainLooper();
        // Adapter position 1 is expected to be the #0191FF swatch, which the next line checks on
        // the frame.
        colours.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(frame.getBackground() instanceof ColorDrawable);
        assertEquals(Color.parseColor("#0191FF"), ((ColorDrawable) frame.getBackground()).getColor());

        // 保存 checks all-files access (this host has no external volume), then asks the format
        activity.findViewById(R.id.top_bar_right_text).performClick();
        // The dialog appears only after the queued main-looper work runs, so the looper is idled
        // before asking for the latest dialog.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

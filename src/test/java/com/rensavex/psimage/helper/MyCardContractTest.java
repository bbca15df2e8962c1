/*
 * Builds the intent with MyCardContract from a 300 by 420 green PNG and a 295 by 413 size, checks
 * that it targets the ID-photo activity, then opens that activity and presses its save button.
 */
package com.rensavex.psimage.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.alvaza.BaseVirtual;
import com.lannovo.api.ActivityResultContract.CardInput;
import com.rensavex.psimage.App;
import com.rensavex.psimage.R;
import com.rensavex.psimage.activity.MyCardActivity;
import com.rensavex.psimage.loginAndVip.ui.dialog.VipDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** The home screen's ID-photo job: the picked picture opens the app's ID-photo screen, whose save waits behind the VIP dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCardContractTest {

    @Test
    public void idPhotoSaveOfANonVipUserStopsAtTheVipDialog() throws Exception {
        App app = App.getContext();
        File picture = new File(app.getCacheDir(), "face.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 420, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // CardInput pairs the picture path with the requested output size.
        Intent intent = new MyCardContract().createIntent(app, new CardInput(picture.getPath(), new BaseVirtual.Size(295, 413)));
        assertEquals(MyCardActivity.class.getName(), intent.getComponent().getClassName());

        MyCardActivity activity = Robolectric.buildActivity(MyCardActivity.class, intent).setup().get();
        activity.findViewById(R.id.btnRight).performClick();
        // The idle lets the work the click posted run, so the dialog is up before it is checked.
        ShadowLooper.idleMainLooper();

        // getLatestDialog gives the most recently shown dialog, so these checks find the VIP
        // dialog still on screen and the activity still open rather than finishing after a save.
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!activity.isFinishing());
    }
}

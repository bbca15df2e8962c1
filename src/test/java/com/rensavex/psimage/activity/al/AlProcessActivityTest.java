/*
 * Robolectric tests of AlProcessActivity for the tool at index 3 of
 * AlToolModel.CREATOR.loadData(), which the first test expects to be titled 老照片修复. Each test
 * grants storage and camera permissions, writes a file to the cache and taps process_add. It
 * answers the started album Intent with the file's path under "media_list", sleeps past the tap
 * guard, taps process_make and polls the main looper. A grey JPEG sent through the local image
 * service must come back as a preview with a warm tint. A file that is not an image must end in a
 * dialog showing the error tip.
 */
package com.rensavex.psimage.activity.al;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensavex.psimage.App;
import com.rensavex.psimage.R;
import com.rensavex.psimage.activity.PreviewActivity;
import com.rensavex.psimage.entity.AlToolModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlProcessActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // This must be set before any activity is built, so the image service requests go to the
        // local server.
        System.setProperty("psimage.server.url", StandInServer.shared().url());
    }

    /** The old-photo tool: pick a grey picture from the album, "make" sends it to the image service and previews it coloured. */
    @Test
    public void oldPhotoToolColoursThePickedPicture() throws Exception {
        App app = App.getContext();
        // The permissions are granted up front, so tapping process_add goes straight to the album.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File picture = new File(app.getCacheDir(), "old.jpg");
        Bitmap grey = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // Mid grey has equal channels, 128 each. Any order such as red above green above blue in
        // the result can only come from the service.
        grey.eraseColor(Color.rgb(128, 128, 128));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            grey.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        AlToolModel oldPhoto = AlToolModel.CREATOR.loadData().get(3);
        Intent intent = new Intent(app, AlProcessActivity.class).putExtra("tools", oldPhoto);
        AlProcessActivity activity = Robolectric.buildActivity(AlProcessActivity.class, intent).setup().get();

        activity.findViewById(R.id.process_add).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the album opens", album);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture.getPath());
        // The result is delivered against the same album Intent the activity started, with the
        // picked path under "media_list".
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("media_list", picked));

        Thread.sleep(600); // taps closer than 500 ms apart are dropped
        activity.findViewById(R.id.process_make).performClick();
        Intent preview = null;
        // The poll runs at most 400 rounds of idling plus a 25 ms sleep, and stops as soon as an
        // activity has been started.
        for (int i = 0; i < 400 && preview == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
            preview = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("the result is previewed", preview);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("老照片修复", preview.getStringExtra("title"));
        Bitmap result = BitmapFactory.decodeFile(preview.getStringExtra("path"));
        // (32, 24) is the centre of the 64x48 picture.
        int c = result.getPixel(32, 24);
        // A warm tint is expected: red above green, and green above blue.
        assertTrue("the grey picture comes back tinted", Color.red(c) > Color.green(c) && Color.green(c) > Color.blue(c));
    }

    /** A picked file that is no picture: "make" ends in the tool's error tip, not in an unhandled error. */
    @Test
    public void aPictureThatCannotBeDecodedEndsInTheErrorTip() throws Exception {
        App app = App.getContext();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File broken = new File(app.getCacheDir(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // The file's bytes are plain text, so it carries a .jpg name but cannot be decoded as
            // a picture.
            out.write("not a picture".getBytes());
        }
        Intent intent = new Intent(app, AlProcessActivity.class).putExtra("tools", AlToolModel.CREATOR.loadData().get(3));
        AlProcessActivity activity = Robolectric.buildActivity(AlProcessActivity.class, intent).setup().get();
        activity.findViewById(R.id.process_add).performClick();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(broken.getPath());
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("media_list", picked));

        Thread.sleep(600); // taps closer than 500 ms apart are dropped
        activity.findViewById(R.id.process_make).performClick();
        String tip = "";
        // Polls until the latest showing dialog contains the tip, which reads roughly "please
        // check whether the picture is wrong", or until 400 rounds pass. The assert message shows
        // whatever text was found.
        for (int i = 0; i < 400 && !tip.contains("请检查图片是否有误"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A missing or dismissed dialog counts as empty text, so the loop keeps waiting.
            tip = dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
        }
        assertTrue(tip, tip.contains("请检查图片是否有误"));
        Thread.sleep(600); // the app-wide double-tap guard lets the next test's first tap through
    }

    /**
     * Joins the text of a view and all its descendants, depth-first. Views that are not TextViews
     * add nothing of their own.
     */
    private static String texts(View v) {
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}

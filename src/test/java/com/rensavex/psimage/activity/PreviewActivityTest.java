/*
 * Opens each AI-tool save screen on a small cyan JPEG in the cache folder and taps its save
 * control. It waits for the screen to finish, then checks the picture folder and the last
 * SaveRecord row stored through LitePal. savedPictures counts the picture folder's files, with a
 * missing folder counting as zero, so the first test can compare before and after. waitFor idles
 * the main looper while the save completes in the background.
 */
package com.rensavex.psimage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.rensavex.psimage.App;
import com.rensavex.psimage.R;
import com.rensavex.psimage.entity.AIDrawResultModel;
import com.rensavex.psimage.loginAndVip.model.SaveRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The two save screens of the AI tools: the processed-picture preview and the AI-drawn picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {

    /**
     * Up to 200 rounds of idling plus a 25 ms sleep, about five seconds. The final assert fails
     * the test on timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    private static File picture(String name) throws Exception {
        File file = new File(App.getContext().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.CYAN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static int savedPictures() {
        File[] files = new File(App.getContext().getImgPath()).listFiles();
        // listFiles returns null when the folder does not exist yet, for example before anything
        // has been saved.
        return files == null ? 0 : files.length;
    }

    /** Save copies the processed picture into the picture folder and records it under the tool's title. */
    @Test
    public void previewSaveCopiesAndRecordsThePicture() throws Exception {
        File processed = picture("processed.jpg");
        int before = savedPictures();
        // Companion.show builds the launch intent from the picture path, the tool's title and a
        // number.
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class,
                PreviewActivity.Companion.show(App.getContext(), processed.getPath(), "动漫头像", 1)).setup().get();
        activity.findViewById(R.id.preview_save).performClick();
        waitFor(activity::isFinishing);
        // The screen reports RESULT_OK to its caller before finishing.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(before + 1, savedPictures());
        List<SaveRecord> records = LitePal.findAll(SaveRecord.class);
        // This save's record is read as the last row findAll returns.
        assertEquals("动漫头像", records.get(records.size() - 1).getSaveTitle());
    }

    /** Saving an AI-drawn picture copies it into the picture folder (type 101 record). */
    @Test
    public void aiDrawnPictureIsSaved() throws Exception {
        // Write permission is granted before the screen is built, so the save does not stop at a
        // permission request.
        shadowOf(App.getContext()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AIDrawResultModel model = new AIDrawResultModel();
        model.setImageLocalPath(picture("AI_cyan.jpg").getPath());
        android.content.Intent intent = new android.content.Intent(App.getContext(), AIDrawImageSaveActivity.class).putExtra("model", model);
        AIDrawImageSaveActivity activity = Robolectric.buildActivity(AIDrawImageSaveActivity.class, intent).setup().get();
        activity.findViewById(R.id.tvSave).performClick();
        waitFor(activity::isFinishing);
        // The saved copy keeps its source file name, AI_cyan.jpg, in the picture folder.
        assertTrue(new File(App.getContext().getImgPath(), "AI_cyan.jpg").exists());
        List<SaveRecord> records = LitePal.findAll(SaveRecord.class);
        assertEquals(101, records.get(records.size() - 1).getType());
    }
}

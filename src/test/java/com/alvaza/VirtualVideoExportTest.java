/*
 * Robolectric test that exporting a one-picture video reports the engine's licence refusal through
 * ExportListener. Also holds writePicture, the solid-colour picture helper the package's other
 * tests call.
 */
package com.alvaza;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class VirtualVideoExportTest {

    static File writePicture(Context context, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The name carries the colour in hex, so each colour gets its own file in the cache
        // directory, and writing the same colour again overwrites that file.
        File file = new File(context.getCacheDir(), "picture-" + Integer.toHexString(color) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value, so the file decodes back to exactly
            // the colour it was filled with.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void exportEndsInTheLicenceRefusal() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PECore.initialize(context, "app-key", "app-token", "", false);

        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(writePicture(context, Color.RED).getPath()));
        VirtualVideo video = new VirtualVideo();
        video.addScene(scene);

        // One-element arrays let the anonymous listener record what it receives, since it may only
        // capture effectively final locals; the asserts read them right after export returns, so
        // onExportEnd must have run by then.
        final int[] result = {0};
        final String[] info = {null};
        video.export(context, new File(context.getCacheDir(), "out.mp4").getPath(), new VideoConfig(),
                new ExportListener() {
                    @Override
                    public void onExportEnd(int code, int extra, String message) {
                        result[0] = code;
                        info[0] = message;
                    }
                });

        assertEquals(-401, result[0]);
        assertEquals("AlvaZa auth faild", info[0]);
    }
}

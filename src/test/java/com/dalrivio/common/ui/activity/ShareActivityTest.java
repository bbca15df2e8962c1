/*
 * Robolectric test of the share screen. It writes a 2048-byte file with known content, saves it
 * through a fake media store and opens the screen with a ShareConfig for that file. It polls until
 * the info panel shows, then compares the name, path and MD5 with values computed here. Last, it
 * checks that Share starts a chooser wrapping a SEND intent that carries the stored URI.
 */
package com.dalrivio.common.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalrivio.common.bean.config.ShareConfig;
import com.rensavex.psimage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import app.media.FakeMediaStore;
import app.media.MediaUtils;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /** Opened on a saved picture, the screen shows its name, path and MD5, and Share hands its media-store URI to the chooser. */
    @Test
    public void showsPictureInfoAndSharesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // FakeMediaStore is registered under the media authority, so the gallery save in
        // MediaUtils has a provider to write to.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        File picture = new File(app.getCacheDir(), "shared.png");
        byte[] bytes = new byte[2048];
        // Byte i is the low 8 bits of i*13. For example, i=20 gives 260, which is stored as 4. The
        // content is therefore fixed, and so is its MD5.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 13);
        Files.write(picture.toPath(), bytes);
        // The share intent is later expected to carry this returned URI.
        Uri stored = MediaUtils.saveImageToGallery(app, picture.getPath(), "image/png");

        // The screen reads its ShareConfig from the extra named config.
        Intent intent = new Intent(app, ShareActivity.class)
                .putExtra("config", new ShareConfig(picture.getPath(), true, "*/*"));
        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        View info = screen.findViewById(R.id.llInfo);
        // Polls up to 200 times, 25 ms apart (about 5 s), and idles the main looper on each pass
        // so that results posted from background work are delivered. The loop stops as soon as the
        // panel is visible.
        for (int i = 0; i < 200 && info.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("shared.png", ((TextView) screen.findViewById(R.id.tvName)).getText().toString());
        assertEquals(picture.getPath(), ((TextView) screen.findViewById(R.id.tvPath)).getText().toString());
        // A signum of 1 makes BigInteger read the 16 digest bytes as unsigned. %032x pads the
        // result to 32 hex digits, so leading zero bytes are kept.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        assertEquals(md5, ((TextView) screen.findViewById(R.id.tvMd5)).getText().toString());

        screen.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(stored, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}

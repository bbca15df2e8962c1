/*
 * Checks saving a picture into the media store, and turning content URIs, file URIs and plain
 * paths into local paths. Before each test, FakeMediaStore is registered for the "media"
 * authority, so content resolver calls made in the test go to it and the test can inspect its rows
 * directly.
 */
package app.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {
    private Context context;
    private FakeMediaStore store;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // A fresh provider is set up for each test, so rows and ids start from 1 every time.
        store = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    static File writePicture(Context context, String name) throws Exception {
        File picture = new File(context.getCacheDir(), name);
        byte[] bytes = new byte[3000];
        // Fills 3000 bytes with a fixed pattern, so the later byte comparison catches a truncated
        // or reordered copy.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 31 + 7);
        Files.write(picture.toPath(), bytes);
        return picture;
    }

    /** A saved picture gets its own media-store row, under its name, holding its bytes and no longer pending. */
    @Test
    public void savesPictureToMediaStore() throws Exception {
        File picture = writePicture(context, "saved.png");

        Uri uri = MediaUtils.saveImageToGallery(context, picture.getPath(), "image/png");

        assertNotNull(uri);
        FakeMediaStore.Row row = store.find(uri);
        assertEquals("saved.png", row.values.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals("image/png", row.values.getAsString(MediaStore.Images.Media.MIME_TYPE));
        // Asserts that the row was left not pending once the save returned.
        assertEquals(Integer.valueOf(0), row.values.getAsInteger(MediaStore.Images.Media.IS_PENDING));
        // row.file() resolves the same path the fake provider opened for writing, so this compares
        // the bytes actually stored.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(row.file().toPath()));
    }

    /** A media-store content URI resolves to the row's file; a file URI to its path; a plain path stays as it is. */
    @Test
    public void resolvesUrisToLocalPaths() {
        ContentValues values = new ContentValues();
        // DATA is given explicitly, so the row's file is this path and no file is written.
        values.put(MediaStore.Images.Media.DATA, "/storage/emulated/0/DCIM/photo.jpg");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        assertEquals("/storage/emulated/0/DCIM/photo.jpg", MediaUriResolver.toLocalPath(context, uri.toString()));
        // The %20 in the file URI must come back decoded as a space.
        assertEquals("/sdcard/Pictures/a b.jpg", MediaUriResolver.toLocalPath(context, "file:///sdcard/Pictures/a%20b.jpg"));
        assertEquals("/sdcard/Pictures/c.jpg", MediaUriResolver.toLocalPath(context, "/sdcard/Pictures/c.jpg"));
    }
}

/*
 * Copies a video file into the shared Movies collection through the media store. A row is inserted
 * with the name, mp4 type, artist and a relative folder, and then the file's bytes are streamed
 * into it. On each failure the original path is returned instead of the gallery uri.
 */
package com.alvaza.base.lib.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts a recorded video into the system gallery (Movies/&lt;dir&gt;).
 */
public class InsertToGalleryUtils {

    /**
     * @return the gallery uri of the copy, or the original path when it could not be inserted
     */
    public static String insert2Gallery(Context context, String path, String artist, String dir) {
        File file = new File(path);
        // A missing file or a folder ends here, before any media row is made.
        if (!file.isFile()) {
            return path;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.ARTIST, artist);
        values.put(MediaStore.Video.Media.RELATIVE_PATH,
                Environment.DIRECTORY_MOVIES + (TextUtils.isEmpty(dir) ? "" : File.separator + dir));
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return path;
        }
        try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
            if (out == null) {
                return path;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // The partly written row is removed, so the gallery shows no broken entry.
            resolver.delete(uri, null, null);
            return path;
        }
        return uri.toString();
    }
}

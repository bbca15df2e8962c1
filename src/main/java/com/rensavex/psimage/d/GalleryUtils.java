package com.rensavex.psimage.d;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes the editors' pictures and tells the gallery about them. */
public class GalleryUtils {
    /** Writes bitmap to path, as PNG for a .png name and JPEG otherwise. */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Asks the media scanner to add file to the gallery; callback (may be null) hears when it is done. */
    public static void notifyGallery(Context context, File file, MediaScannerConnection.OnScanCompletedListener callback) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, callback);
    }

    /** Adds a picture already written to file to the gallery. */
    public static void saveToGallery(Context context, File file, MediaScannerConnection.OnScanCompletedListener callback) {
        notifyGallery(context, file, callback);
    }

    /** The file of a picked picture: its cropped or compressed copy if made, else the original file. */
    public static String getPath(LocalMedia media) {
        if (media.isCut()) {
            return media.getCutPath();
        }
        if (media.isCompressed()) {
            return media.getCompressPath();
        }
        return TextUtils.isEmpty(media.getRealPath()) ? media.getPath() : media.getRealPath();
    }
}

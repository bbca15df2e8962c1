package com.alvaza.base.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves bitmaps to files or content URIs.
 */
public class BitmapUtils {

    public static void saveBitmapToFile(Bitmap bitmap, boolean png, int quality, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            LogUtil.e("BitmapUtils", "save failed: " + e.getMessage());
        }
    }

    /** Saves the bitmap as a JPEG file. */
    public static void saveBitmapToFile(Bitmap bitmap, int quality, String path) {
        saveBitmapToFile(bitmap, false, quality, path);
    }

    public static void saveBitmapToFile(Context context, Bitmap bitmap, int quality, Uri uri) {
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            if (out != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
        } catch (IOException e) {
            LogUtil.e("BitmapUtils", "save failed: " + e.getMessage());
        }
    }

    /** The bitmap scaled to w x h; the bitmap itself when it already has that size. */
    public static Bitmap getZoomBitmap(Bitmap bitmap, int w, int h) {
        if (bitmap == null || w <= 0 || h <= 0 || (bitmap.getWidth() == w && bitmap.getHeight() == h)) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
}

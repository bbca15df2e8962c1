/*
 * Decodes a Bitmap from either a content URI string or a plain file path, using caller-supplied
 * BitmapFactory options. Strings that UriUtils.isUri accepts are opened read-only through the
 * ContentResolver and decoded from the file descriptor. Anything else goes to
 * BitmapFactory.decodeFile.
 */
package com.lannovo.image2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.alvaza.utils.UriUtils;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapLoader {

    /**
     * 得到指定路径Bitmap
     *
     * @param context 上下文对象
     * @param path    指定路径
     * @param opts    解码参数
     * @return 请求路径得到的Bitmap
     */
    public static Bitmap decodeBitmap(Context context, String path, BitmapFactory.Options opts) {
        ParcelFileDescriptor parcelFileDescriptor;
        Bitmap bitmap;
        // Null here means the path is not a URI or opening it failed, so decoding falls back to
        // treating the path as a file path.
        if ((parcelFileDescriptor = openUriParcelDescriptor(context, path)) != null) {
            try {
                bitmap = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, opts);
            } finally {
                // The descriptor is closed whether or not decoding throws, and a failure to close
                // is only logged.
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            bitmap = BitmapFactory.decodeFile(path, opts);
        }
        return bitmap;
    }

    public static FileDescriptor obtainUriDescriptor(Context context, String path) {
        FileDescriptor fileDescriptor = null;
        try {
            if (UriUtils.isUri(path)) {
                // Returns null for non-URI paths or on any failure, including a null result from
                // openFileDescriptor, which the generic catch absorbs.
                fileDescriptor = context.getContentResolver()
                        .openFileDescriptor(Uri.parse(path), "r").getFileDescriptor();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileDescriptor;
    }

    private static ParcelFileDescriptor openUriParcelDescriptor(Context context, String path) {
        try {
            if (UriUtils.isUri(path)) {
                return context.getContentResolver().openFileDescriptor(Uri.parse(path), "r");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

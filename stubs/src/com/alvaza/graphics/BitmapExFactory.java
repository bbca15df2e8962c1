// Stand-in (not the real engine): BitmapExFactory, the native library's image decoder; here the platform decoder.
package com.alvaza.graphics;

public class BitmapExFactory {
    public static BitmapEx decodeFile(String path, Options options) {
        android.graphics.BitmapFactory.Options opts = new android.graphics.BitmapFactory.Options();
        if (options != null) {
            opts.inJustDecodeBounds = options.inJustDecodeBounds;
            opts.inSampleSize = Math.max(1, options.inSampleSize);
        }
        android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(path, opts);
        if (options != null) {
            options.outWidth = opts.outWidth;
            options.outHeight = opts.outHeight;
        }
        return BitmapEx.createBitmap(bitmap);
    }

    public static BitmapEx decodeFile(String path) {
        return decodeFile(path, null);
    }

    public static class Options {
        public boolean inJustDecodeBounds;
        public int outHeight;
        public int outWidth;
        public int inSampleSize;
    }
}

// Stand-in (not the real engine): BitmapEx, the native library's bitmap (pixels it can hand to GL without a
// copy). Here it wraps a platform Bitmap.
package com.alvaza.graphics;

public class BitmapEx {
    private final android.graphics.Bitmap bitmap;

    BitmapEx(android.graphics.Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public android.graphics.Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public boolean isRecycled() {
        return bitmap.isRecycled();
    }

    public void recycle() {
        bitmap.recycle();
    }

    public static BitmapEx createBitmap(android.graphics.Bitmap bitmap) {
        return bitmap == null ? null : new BitmapEx(bitmap);
    }

    public static BitmapEx createBitmap(int width, int height, Config config) {
        return new BitmapEx(android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888));
    }

    public static enum Config {
        ARGB_8888;
    }
}

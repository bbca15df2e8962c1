// Stand-in (not the real engine): BitmapEx of the native renderer/codec/camera layer below com.alvaza; JNI can't load here.
package com.alvaza.graphics;

public class BitmapEx {
    public boolean isRecycled() {
        return false;
    }
    public void recycle() {
    }
    public static com.alvaza.graphics.BitmapEx createBitmap(android.graphics.Bitmap p0) {
        return null;
    }
    public static com.alvaza.graphics.BitmapEx createBitmap(java.lang.Object p0, java.lang.Object p1, com.alvaza.graphics.BitmapEx.Config p2) {
        return null;
    }
    public static enum Config {
        ARGB_8888;
    }
}

// Stand-in (not the real engine): BitmapExFactory of the native renderer/codec/camera layer below com.alvaza; JNI can't load here.
package com.alvaza.graphics;

public class BitmapExFactory {
    public static com.alvaza.graphics.BitmapEx decodeFile(java.lang.String p0, com.alvaza.graphics.BitmapExFactory.Options p1) {
        return null;
    }
    public static java.lang.Object decodeFile(java.lang.String p0) {
        return null;
    }
    public static class Options {
        public boolean inJustDecodeBounds;
        public int outHeight;
        public int outWidth;
        public int inSampleSize;
    }
}

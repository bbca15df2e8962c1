// Stand-in (not the real engine): Canvas of the native renderer/codec/camera layer below com.alvaza; JNI can't load here.
package com.alvaza.graphics;

public class Canvas {
    public Canvas() {
    }
    public Canvas(com.alvaza.graphics.BitmapEx p0) {
    }
    public static void nativeInit() {
    }
    public android.graphics.Rect getClipBounds() {
        return null;
    }
    public int getWidth() {
        return 0;
    }
    public int getHeight() {
        return 0;
    }
    public void drawBitmap(com.alvaza.graphics.BitmapEx p0, int p1, int p2, java.lang.Object p3) {
    }
    public int saveLayer(int p0, int p1, int p2, int p3, com.alvaza.graphics.Paint p4) {
        return 0;
    }
    public void restoreToCount(int p0) {
    }
    public void translate(int p0, int p1) {
    }
}

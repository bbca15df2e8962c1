// Stand-in (not the real engine): MattingBase of the native renderer/codec/camera layer below com.alvaza; JNI can't load here.
package com.alvaza.internal.matting;

public class MattingBase {
    public static int native_hdrProcess(android.graphics.Bitmap p0, android.graphics.Bitmap p1) {
        return 0;
    }
}

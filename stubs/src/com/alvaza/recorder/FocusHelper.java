// Stand-in (not the real engine): FocusHelper of the native renderer/codec/camera layer below com.alvaza; JNI can't load here.
package com.alvaza.recorder;

public class FocusHelper {
    public static android.hardware.Camera.Size findBestSize(java.util.List<android.hardware.Camera.Size> p0, float p1) {
        return null;
    }
    public static void focusAt(android.hardware.Camera p0, int p1, int p2, float p3, float p4, int p5, int p6, com.alvaza.recorder.api.AutoFocusCallback p7, boolean p8) {
    }
}

// Stand-in (not the real engine): CameraParamSetter of the native renderer/codec/camera layer below com.alvaza; JNI can't load here.
package com.alvaza.recorder;

public class CameraParamSetter {
    public static boolean isModeSupported(java.lang.String p0, java.util.List<java.lang.String> p1) {
        return false;
    }
    public static com.alvaza.recorder.RecorderController.IntPair findLowPreviewSize(android.hardware.Camera p0, java.util.List<android.hardware.Camera.Size> p1) {
        return null;
    }
    public static void fitPreviewSize(android.hardware.Camera.Size p0, java.util.List<android.hardware.Camera.Size> p1) {
    }
    public static boolean setExposure(java.lang.Object p0, int p1) {
        return false;
    }
    public static int getCameraRotation(android.content.Context p0, int p1) {
        return 0;
    }
    public static void setPreviewFpsRange(android.hardware.Camera.Parameters p0, int p1) {
    }
    public static void setExposureCompensation(android.hardware.Camera p0, java.lang.Object p1) {
    }
    public static void setAutoClipPreviewSize(float p0, int p1, android.hardware.Camera.Size p2, java.util.List<android.hardware.Camera.Size> p3) {
    }
}

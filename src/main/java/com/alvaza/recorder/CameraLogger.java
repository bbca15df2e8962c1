package com.alvaza.recorder;

public class CameraLogger {
    public static void log(com.alvaza.recorder.RecorderException p0) {
    }
    public static void log(java.lang.Exception p0) {
    }
    public static void log(java.lang.String p0) {
    }
    public static void logException(java.lang.Exception p0) {
    }
}

// Stand-in (not the real engine): AlvaZaAuth of the native renderer/codec/camera layer below com.alvaza; JNI can't load here.
package com.alvaza.base.auth;

public class AlvaZaAuth {
    public static boolean isMainIsInited() {
        return false;
    }
    public static void initOther(java.lang.String p0) {
    }
    public static int enablePEBase() {
        return 0;
    }
    public static void checkExport() {
    }
    public static int enableEditorBase() {
        return 0;
    }
    public static void init(android.content.Context p0, java.lang.String p1, java.lang.String p2, java.lang.String p3) {
    }
    public static int enablePEAdv() {
        return 0;
    }
    public static boolean exportEnable() {
        return false;
    }
    public static java.lang.Object exportFailedMsg() {
        return null;
    }
}

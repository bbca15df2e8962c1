// Stand-in (not the real engine): AlvaZaAuth, the engine's licence check, which lives in the native library
// and its licence server. Neither can be had here, so this stand-in always refuses: every enable* gate
// answers NOT_AUTHORIZED and export is never enabled. No key is made or accepted.
package com.alvaza.base.auth;

public class AlvaZaAuth {
    /** The answer of every gate: no licence on this device. 0 would mean granted. */
    public static final int NOT_AUTHORIZED = -1;
    private static boolean mainInited;

    public static void init(android.content.Context context, String appKey, String appToken, String appId) {
        mainInited = true;
    }

    public static boolean isMainIsInited() {
        return mainInited;
    }

    public static void initOther(String appId) {
    }

    public static int enablePEBase() {
        return NOT_AUTHORIZED;
    }

    public static int enablePEAdv() {
        return NOT_AUTHORIZED;
    }

    public static int enableEditorBase() {
        return NOT_AUTHORIZED;
    }

    public static void checkExport() {
    }

    public static boolean exportEnable() {
        return false;
    }

    public static String exportFailedMsg() {
        return "AlvaZa auth failed: no licence";
    }
}

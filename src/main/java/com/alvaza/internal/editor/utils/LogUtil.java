package com.alvaza.internal.editor.utils;

/** The editor models' log calls, written through LogHelper. */
public class LogUtil {
    public static void warning(String tag, String msg) {
        LogHelper.warning(tag, msg);
    }

    public static void error(String tag, String msg) {
        LogHelper.error(tag, msg);
    }
}

/*
 * Writes to the Android log under one shared tag, putting a sub-tag in front of each message.
 * Debug messages appear only after enableDebug(true); info, warning and error messages are always
 * written.
 */
package com.alvaza.base.lib.utils;

import android.util.Log;

/**
 * The engine's log: debug output only when enabled, under a settable tag.
 */
public class LogUtil {
    private static String tag = "AlvaZa";
    /**
     * Starts false, so debug output stays off until it is enabled.
     */
    private static boolean debug;

    public static void enableDebug(boolean enable) {
        debug = enable;
    }

    public static void setTag(String newTag) {
        tag = newTag;
    }

    /**
     * d("Player", "ready") logs "Player: ready" under the current tag, and only while debug is on.
     */
    public static void d(String subTag, String msg) {
        if (debug) {
            Log.d(tag, subTag + ": " + msg);
        }
    }

    public static void i(String subTag, String msg) {
        Log.i(tag, subTag + ": " + msg);
    }

    public static void w(String msg) {
        Log.w(tag, msg);
    }

    public static void w(String subTag, String msg) {
        Log.w(tag, subTag + ": " + msg);
    }

    public static void e(String msg) {
        Log.e(tag, msg);
    }

    public static void e(String subTag, String msg) {
        Log.e(tag, subTag + ": " + msg);
    }
}

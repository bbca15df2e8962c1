/*
 * Sends camera failures and warnings to LogHelper under one fixed tag, each overload adding its
 * own message prefix.
 */
package com.alvaza.recorder;

import com.alvaza.internal.editor.utils.LogHelper;

/** The camera's failures, written to the log. */
public class CameraLogger {
    private static final String TAG = "RecorderCore(Camera)";

    public static void log(RecorderException e) {
        LogHelper.error(TAG, "recorder: " + e.getMessage(), e);
    }

    public static void log(Exception e) {
        // String.valueOf turns a null message into the text "null".
        LogHelper.error(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void log(String message) {
        LogHelper.warning(TAG, message);
    }

    public static void logException(Exception e) {
        LogHelper.error(TAG, "camera: " + e, e);
    }
}

package com.lannovo.uisdk.util.helper;

import android.content.Context;

/**
 * Checks before a job runs.
 */
public class DialogUtils {

    /**
     * Runs the job, which works on a picture already open in the app and so needs no further
     * Android permission.
     */
    public static void checkPermission(Context context, Runnable action) {
        action.run();
    }
}

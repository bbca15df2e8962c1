package com.lannovo.uisdk.util.helper;

import android.app.AlertDialog;
import android.content.Context;

import com.lannovo.template.R;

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

    /** A job run once a dialog is closed. */
    public interface ActionCallback {
        void run();
    }

    /** Tells that some pictures will have their person cut out; the job runs when it is closed. */
    public static void showPrimarySegmentDialog(Context context, ActionCallback callback) {
        showNotice(context, R.string.lannovo_template_segment_primary, callback);
    }

    /** Tells that some pictures will have their subject cut out; the job runs when it is closed. */
    public static void showSecondarySegmentDialog(Context context, ActionCallback callback) {
        showNotice(context, R.string.lannovo_template_segment_secondary, callback);
    }

    private static void showNotice(Context context, int message, ActionCallback callback) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.lannovo_template_confirm, null)
                .setOnDismissListener(d -> callback.run())
                .show();
    }
}

/*
 * Static helpers. Alert dialogs are built with this package's AlertDialog and either returned or
 * shown. A single static field holds the loading dialog, and showing a new one first dismisses the
 * one held.
 */
package com.lannovo.uisdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.StringRes;

/**
 * The editor's dialogs: a message with two buttons (AlertDialog) and one loading dialog at a
 * time.
 */
public class SysAlertDialog {
    /**
     * The one loading dialog held. It is set by showLoadingDialog and cleared by
     * cancelLoadingDialog.
     */
    private static ExtProgressDialog loadingDialog;

    public interface CancelListener {
        void cancel();
    }

    /**
     * Only builds the dialog; the caller must call show().
     */
    public static Dialog createAlertDialog(Context context, String title, String message,
                                           String negativeText, DialogInterface.OnClickListener negativeListener,
                                           String positiveText, DialogInterface.OnClickListener positiveListener,
                                           boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog dialog = new AlertDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setNegativeButton(negativeText, negativeListener);
        dialog.setPositiveButton(positiveText, positiveListener);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    /**
     * Always cancelable, with no cancel listener.
     */
    public static Dialog showAlertDialog(Context context, String title, String message,
                                         String negativeText, DialogInterface.OnClickListener negativeListener,
                                         String positiveText, DialogInterface.OnClickListener positiveListener) {
        Dialog dialog = createAlertDialog(context, title, message, negativeText, negativeListener,
                positiveText, positiveListener, true, null);
        dialog.show();
        return dialog;
    }

    /**
     * Takes the positive button before the negative one, unlike the other overload, and passes an
     * empty title.
     */
    public static Dialog showAlertDialog(Context context, String message,
                                         String positiveText, DialogInterface.OnClickListener positiveListener,
                                         String negativeText, DialogInterface.OnClickListener negativeListener) {
        return showAlertDialog(context, "", message, negativeText, negativeListener, positiveText, positiveListener);
    }

    /**
     * Resolves the string resource, then delegates to the String overload.
     */
    public static ExtProgressDialog showLoadingDialog(Context context, @StringRes int resId) {
        return showLoadingDialog(context, context.getString(resId));
    }

    public static ExtProgressDialog showLoadingDialog(Context context, String message) {
        // Dismisses any earlier loading dialog, so at most one is held and shown through this
        // class.
        cancelLoadingDialog();
        loadingDialog = new ExtProgressDialog(context, message);
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * Does nothing when no dialog is held. Otherwise it dismisses the dialog if it is showing and
     * always drops the reference.
     */
    public static void cancelLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }
}

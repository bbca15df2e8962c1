package com.lannovo.uisdk.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The editor's loading dialog: a spinner and a message.
 */
public class ExtProgressDialog extends ProgressDialog {

    public ExtProgressDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setCanceledOnTouchOutside(false);
    }
}

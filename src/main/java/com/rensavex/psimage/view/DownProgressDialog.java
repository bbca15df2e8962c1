/*
 * A modal dialog that shows a download percentage. onCreate inflates the layout, blocks closing by
 * the back key or an outside touch, and starts the label at 0%.
 */
package com.rensavex.psimage.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.rensavex.psimage.R;

public class DownProgressDialog extends Dialog {

    private TextView mProgress;

    public DownProgressDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_down_progress);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        mProgress = findViewById(R.id.tv_progress);
        mProgress.setText("0%");
    }

    /**
     * Only valid after onCreate has run, since mProgress is null until then. The value is not
     * clamped, so 150 prints as "150%".
     */
    @SuppressLint("SetTextI18n")
    public void updateProgress(int progress) {
        mProgress.setText(progress + "%");
    }
}

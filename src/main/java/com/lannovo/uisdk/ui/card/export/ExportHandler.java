/*
 * Shows a blocking progress dialog while the activity-scoped ExportVM exports, then reacts to the
 * string it posts through LiveData. A non-null result goes back to the launching activity with
 * RESULT_OK and the activity finishes; null shows a save-error toast.
 */
package com.lannovo.uisdk.ui.card.export;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.lannovo.uisdk.R;
import com.lannovo.uisdk.ui.card.listener.ExportCallback;
import com.lannovo.uisdk.ui.card.vm.ExportVM;

public class ExportHandler {
    private Activity mActivity;
    private ExportVM mExportVM;

    public ExportHandler(FragmentActivity activity) {
        mActivity = activity;
        mExportVM = new ViewModelProvider(activity, new ViewModelProvider.AndroidViewModelFactory(activity.getApplication())).get(ExportVM.class);
        // Observing with the activity as lifecycle owner delivers results only while it is active
        // and drops the observer on destroy.
        mExportVM.getLiveData().observe(activity, this::handleResult);
    }

    private void handleResult(String result) {
        // Requires export() to have created the dialog before any result arrives.
        dialog.dismiss();
        if (result != null) {
            onSuccess(result);
        } else {
            Toast.makeText(mActivity, R.string.lannovo_save_error, Toast.LENGTH_SHORT).show();
        }
    }

    private ProgressDialog dialog;

    public void export(ExportCallback callback, Rect rect) {
        // Each call creates a new dialog and replaces the field, so the next result dismisses the
        // latest one.
        dialog = getLoadingDialog(mActivity, getMsg());
        // Overrides the cancelable default from getLoadingDialog so the user cannot dismiss it
        // while saving.
        dialog.setCancelable(false);
        dialog.show();
        mExportVM.export(callback, rect);
    }

    private String getMsg() {
        return mActivity.getString(R.string.lannovo_saving_image);
    }


    private ProgressDialog getLoadingDialog(Context context, String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(message);
        return progressDialog;
    }

    private void onSuccess(String result) {
        Intent intent = new Intent();
        // The launching activity reads the saved result under the key edit_result.
        intent.putExtra("edit_result", result);
        mActivity.setResult(Activity.RESULT_OK, intent);
        mActivity.finish();
    }
}

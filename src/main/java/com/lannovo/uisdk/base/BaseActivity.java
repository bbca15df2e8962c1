/*
 * Common helpers for the editor screens: typed view lookup, short toasts from text or string
 * resources, and one reused non-cancelable progress dialog that onDestroy dismisses.
 */
package com.lannovo.uisdk.base;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

/**
 * The editor screens' base: view lookup, toasts and a loading dialog.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * This is the runtime subclass's simple name, not "BaseActivity".
     */
    protected final String TAG = getClass().getSimpleName();
    private ProgressDialog loadingDialog;

    /**
     * The cast is unchecked, so the caller's target type must match the real view, or a
     * ClassCastException is thrown where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(@IdRes int id) {
        return (T) findViewById(id);
    }

    public <T extends View> T $(@IdRes int id) {
        return findView(id);
    }

    public void onToast(@StringRes int resId) {
        onToast(getString(resId));
    }

    public void onToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * showToast and onToast behave the same; both names lead to the same short toast.
     */
    public void showToast(@StringRes int resId) {
        onToast(resId);
    }

    public void showToast(String msg) {
        onToast(msg);
    }

    public void showLoading(String msg) {
        // The dialog is created once and reused; later calls only change its message and show it
        // again.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(msg);
        loadingDialog.show();
    }

    public void dismissLoading() {
        // Does nothing if the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before destruction so it doesn't outlive the activity's window.
        dismissLoading();
        super.onDestroy();
    }
}

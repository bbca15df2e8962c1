/*
 * Makes entry to LauncherActivity depend on the result from PermissionUtils.
 */
package com.rensavex.psimage.activty;

import android.content.Intent;

import com.rensavex.psimage.R;
import com.rensavex.psimage.b.BaseActivity;
import com.rensavex.psimage.e.PermissionUtils;

public class StartActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_start_ui;
    }

    @Override
    protected void init() {
        // A false result from requestIfNeeded opens the launcher at once. Otherwise the callback
        // decides: it opens the launcher when permission is granted and only closes this screen
        // when it is denied.
        if (!PermissionUtils.requestIfNeeded(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                StartActivity.this.startActivity(new Intent(StartActivity.this, LauncherActivity.class));
                StartActivity.this.finish();
            }

            @Override
            public void onDenied() {
                StartActivity.this.finish();
            }
        })) {
            startActivity(new Intent(this, LauncherActivity.class));
            finish();
        }
    }
}

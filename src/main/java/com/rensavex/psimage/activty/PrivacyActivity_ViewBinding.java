/*
 * Looks up the WebView and the top bar in the given root view and assigns them to
 * PrivacyActivity's fields. unbind clears both fields.
 */
package com.rensavex.psimage.activty;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.b.c;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rensavex.psimage.R;

public class PrivacyActivity_ViewBinding implements Unbinder {
    private PrivacyActivity target;

    public PrivacyActivity_ViewBinding(
            PrivacyActivity privacyActivity,
            View view
    ) {
        this.target = privacyActivity;
        privacyActivity.webView = c.c(view, R.id.webView, "field 'webView'", WebView.class);
        privacyActivity.topBar = c.c(view, R.id.topbar,
                "field 'topBar'", QMUITopBarLayout.class
        );
    }

    @Override
    public void unbind() {
        PrivacyActivity privacyActivity = this.target;
        // A second unbind finds target already null and returns without touching the activity.
        if (privacyActivity == null) {
            return;
        }
        this.target = null;
        privacyActivity.webView = null;
        privacyActivity.topBar = null;
    }
}

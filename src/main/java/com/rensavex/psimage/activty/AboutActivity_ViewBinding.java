/*
 * Assigns AboutActivity's four bound views from c.c calls on the root view by id, and unbind
 * clears them again.
 */
package com.rensavex.psimage.activty;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.b.c;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rensavex.psimage.R;

public class AboutActivity_ViewBinding implements Unbinder {
    private AboutActivity target;

    public AboutActivity_ViewBinding(AboutActivity target, View source) {
        this.target = target;
        target.topBar = c.c(source, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
        target.tvVersion = c.c(source, R.id.tvVersion, "field 'tvVersion'", TextView.class);
        target.tvKefu = c.c(source, R.id.tvKefu, "field 'tvKefu'", TextView.class);
        target.tvDesc = c.c(source, R.id.tvDesc, "field 'tvDesc'", TextView.class);
    }

    @Override
    public void unbind() {
        AboutActivity target = this.target;
        // Unlike MainActivity_ViewBinding, a second unbind throws here instead of returning
        // quietly.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Target is cleared before the fields, so any later call sees null and reaches the throw
        // above.
        this.target = null;

        target.topBar = null;
        target.tvVersion = null;
        target.tvKefu = null;
        target.tvDesc = null;
    }
}

/*
 * Binds only the top bar into EnhanceActivity, since initView finds the other views. unbind leaves
 * the field as it is.
 */
package com.rensavex.psimage.editor;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rensavex.psimage.R;

public class EnhanceActivity_ViewBinding implements Unbinder {
    public EnhanceActivity_ViewBinding(EnhanceActivity enhanceActivity, View view) {
        enhanceActivity.topBar = Utils.findRequiredViewAsType(view, R.id.topbar, "field 'topBar'",
                QMUITopBarLayout.class);
    }

    @Override
    public void unbind() {
    }
}

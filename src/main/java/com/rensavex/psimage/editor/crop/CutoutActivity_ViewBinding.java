/*
 * ButterKnife binding for CutoutActivity. It fills topBar from the layout and clears it again on
 * unbind.
 */
package com.rensavex.psimage.editor.crop;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rensavex.psimage.R;

public class CutoutActivity_ViewBinding implements Unbinder {
    private CutoutActivity target;

    public CutoutActivity_ViewBinding(CutoutActivity activity, View view) {
        this.target = activity;
        // Fails if the layout has no view with id topbar of type QMUITopBarLayout.
        activity.topBar = Utils.findRequiredViewAsType(view, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
    }

    @Override
    public void unbind() {
        // The null check makes a second call to unbind do nothing.
        if (target != null) {
            target.topBar = null;
            target = null;
        }
    }
}

/*
 * Assigns the top bar, the mosaic view and the size bar from the root view into MosaicActivity's
 * fields, each through a required typed lookup. unbind is empty, so the fields stay assigned after
 * it runs.
 */
package com.rensavex.psimage.editor;

import android.view.View;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rensavex.psimage.R;
import com.rensavex.psimage.editor.mosaic.DrawMosaicView;

public class MosaicActivity_ViewBinding implements Unbinder {
    public MosaicActivity_ViewBinding(MosaicActivity mosaicActivity, View view) {
        mosaicActivity.topBar = Utils.findRequiredViewAsType(view, R.id.topbar, "field 'topBar'",
                QMUITopBarLayout.class);
        mosaicActivity.mosaic = Utils.findRequiredViewAsType(view, R.id.mosaic, "field 'mosaic'",
                DrawMosaicView.class);
        mosaicActivity.sbSize = Utils.findRequiredViewAsType(view, R.id.sbSize, "field 'sbSize'", SeekBar.class);
    }

    @Override
    public void unbind() {
    }
}

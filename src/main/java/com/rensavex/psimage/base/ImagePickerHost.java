package com.rensavex.psimage.base;

import android.view.View;

/**
 * Base of the screens that attach pictures (the VIP feedback form): the layout comes from
 * getLayoutResId(). Swipe-back is asked of the screen, but no swipe-back library is in the app,
 * so the answer is kept for it only.
 */
public abstract class ImagePickerHost extends BaseActivity {

    protected abstract int getLayoutResId();

    @Override
    protected final int getLayoutId() {
        return getLayoutResId();
    }

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    public void showNoticeTip(View view, String msg) {
        showInfoTip(view, msg);
    }
}

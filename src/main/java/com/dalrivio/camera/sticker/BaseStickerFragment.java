package com.dalrivio.camera.sticker;

import android.view.View;
import android.widget.Toast;

import com.dalrivio.common.base.BaseFragment;

/**
 * Base of the sticker panel and its pages: init() runs once the layout is made, $ finds a view in
 * it, onToast shows a short message.
 */
public abstract class BaseStickerFragment extends BaseFragment {

    public abstract void init();

    @Override
    public void initViews() {
        init();
    }

    protected <T extends View> T $(int id) {
        return requireView().findViewById(id);
    }

    protected void onToast(String msg) {
        if (getContext() != null) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}

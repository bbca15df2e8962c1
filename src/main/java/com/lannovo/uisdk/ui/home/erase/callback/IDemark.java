/*
 * Declares mask steps: prepare, apply with or without a bitmap, confirm, cancel.
 */
package com.lannovo.uisdk.ui.home.erase.callback;

import android.graphics.Bitmap;

public interface IDemark {
    void preMask();

    void doMask(Bitmap mask);

    void doMask();

    void onSure();

    void onCancel();
}

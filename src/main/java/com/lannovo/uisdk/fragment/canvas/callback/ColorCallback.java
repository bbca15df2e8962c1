/*
 * Extends the background path contract so a background color can be set and read back.
 */
package com.lannovo.uisdk.fragment.canvas.callback;

import androidx.annotation.ColorInt;

public interface ColorCallback extends BackgroundCallback {


    void onColor(@ColorInt int color);

    @ColorInt
    int getBackgroundColor();

}

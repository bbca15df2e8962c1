package com.alvaza.base.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The layer over the player that holds caption and text views.
 */
public class PreviewFrameLayout extends FrameLayout {
    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

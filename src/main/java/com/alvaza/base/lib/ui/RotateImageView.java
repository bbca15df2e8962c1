package com.alvaza.base.lib.ui;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.ImageView;

/**
 * An icon that turns with the device orientation.
 */
public class RotateImageView extends ImageView {
    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns the icon to degrees (0, 90, 180, 270). */
    public void setOrientation(int degrees, boolean animate) {
        float target = -degrees;
        if (animate) {
            animate().rotation(target).start();
        } else {
            setRotation(target);
        }
    }
}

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

    private float aspectRatio;

    /** Keeps width / height at the given ratio within the space the parent gives; 0 lets it fill. */
    public void setAspectRatio(float ratio) {
        if (ratio != aspectRatio) {
            aspectRatio = ratio;
            requestLayout();
        }
    }

    public void setAspectRatio(double ratio) {
        setAspectRatio((float) ratio);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (aspectRatio > 0 && width > 0 && height > 0) {
            if (width > height * aspectRatio) {
                width = Math.round(height * aspectRatio);
            } else {
                height = Math.round(width / aspectRatio);
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

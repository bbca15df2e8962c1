package com.lannovo.uisdk.bean;

import com.alvaza.models.PEImageObject;

/**
 * Whole-image state that the layers don't hold: the background (a color, or a picture when the
 * color is Integer.MIN_VALUE), the filter and the adjust (toning).
 */
public class ExtImageInfo {
    private int mBackgroundColor = Integer.MIN_VALUE;
    private transient PEImageObject mBackground;
    private FilterInfo mFilter;
    private FilterInfo mAdjust;

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    /** A color background; it replaces a picture background. */
    public void setBackground(int color) {
        mBackgroundColor = color;
        mBackground = null;
    }

    /** A picture background; it replaces a color background. */
    public void setBackground(PEImageObject background) {
        mBackground = background;
        mBackgroundColor = Integer.MIN_VALUE;
    }

    public ExtImageInfo copy() {
        ExtImageInfo info = new ExtImageInfo();
        info.mBackgroundColor = mBackgroundColor;
        info.mBackground = mBackground != null ? mBackground.copy() : null;
        info.mFilter = mFilter != null ? mFilter.copy() : null;
        info.mAdjust = mAdjust != null ? mAdjust.copy() : null;
        return info;
    }

    public PEImageObject getBackground() {
        return mBackground;
    }

    public FilterInfo getFilter() {
        return mFilter;
    }

    public void setFilter(FilterInfo filter) {
        mFilter = filter;
    }

    public FilterInfo getAdjust() {
        return mAdjust;
    }

    public void setAdjust(FilterInfo adjust) {
        mAdjust = adjust;
    }
}

package com.lannovo.uisdk.beauty.bean;

import android.graphics.PointF;

/** The width of the nose and the point of its tip. */
public class NoseTipInfo {
    private final float span;
    private final PointF tip;

    public NoseTipInfo(float span, PointF tip) {
        this.span = span;
        this.tip = tip;
    }

    public float getSpan() {
        return span;
    }

    public PointF getTip() {
        return tip;
    }
}

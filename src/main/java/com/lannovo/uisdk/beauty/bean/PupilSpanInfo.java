package com.lannovo.uisdk.beauty.bean;

import android.graphics.PointF;

/** The horizontal span between the pupils and their midpoint. */
public class PupilSpanInfo {
    private final float span;
    private final PointF center;

    public PupilSpanInfo(float span, PointF center) {
        this.span = span;
        this.center = center;
    }

    public float getSpan() {
        return span;
    }

    public PointF getCenter() {
        return center;
    }
}

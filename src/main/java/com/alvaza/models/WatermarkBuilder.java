package com.alvaza.models;

import android.graphics.RectF;
import android.view.View;

/**
 * A watermark drawn from a view: at export the view is saved as a picture at path, then placed
 * like a Watermark, by gravity and offsets or in a show rect (0..1 of the video).
 */
public class WatermarkBuilder {
    private final View view;
    private final String path;
    private boolean gravityMode;
    private int gravity;
    private int xAdj;
    private int yAdj;
    private RectF showRect;
    private float startTime;
    private float endTime;

    public WatermarkBuilder(View view, String path) {
        this.view = view;
        this.path = path;
    }

    public WatermarkBuilder setGravity(int gravity, int xAdj, int yAdj) {
        gravityMode = true;
        this.gravity = gravity;
        this.xAdj = xAdj;
        this.yAdj = yAdj;
        return this;
    }

    public WatermarkBuilder setShowRect(RectF showRect) {
        gravityMode = false;
        this.showRect = showRect;
        return this;
    }

    public WatermarkBuilder setTimelineRange(float startTime, float endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        return this;
    }

    public View getView() {
        return view;
    }

    public String getPath() {
        return path;
    }

    public boolean isGravityMode() {
        return gravityMode;
    }

    public int getGravity() {
        return gravity;
    }

    public int getXAdj() {
        return xAdj;
    }

    public int getYAdj() {
        return yAdj;
    }

    public RectF getShowRect() {
        return showRect;
    }

    public float getStartTime() {
        return startTime;
    }

    public float getEndTime() {
        return endTime;
    }
}

package com.alvaza.models;

import android.graphics.RectF;

/**
 * A picture laid over a video or a recording: placed by gravity with x/y offsets (pixels), or in a
 * show rect (0..1 of the video) when one is set; shown from startTime to endTime (seconds), or
 * throughout when endTime is not after startTime.
 */
public class Watermark {
    private final String path;
    private int gravity;
    private int xAdj;
    private int yAdj;
    private RectF showRect;
    private float startTime;
    private float endTime;

    public Watermark(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getXAdj() {
        return xAdj;
    }

    public void setXAdj(int xAdj) {
        this.xAdj = xAdj;
    }

    public int getYAdj() {
        return yAdj;
    }

    public void setYAdj(int yAdj) {
        this.yAdj = yAdj;
    }

    public RectF getShowRect() {
        return showRect;
    }

    public void setShowRect(RectF showRect) {
        this.showRect = showRect == null ? null : new RectF(showRect);
    }

    public float getStartTime() {
        return startTime;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    public float getEndTime() {
        return endTime;
    }

    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }
}

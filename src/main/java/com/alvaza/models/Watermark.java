package com.alvaza.models;

public class Watermark {
    private java.lang.String path;
    private int gravity;

    public Watermark() {
    }
    public Watermark(java.lang.Object p0) {
        path = p0 == null ? null : p0.toString();
    }
    public java.lang.String getPath() {
        return path;
    }
    public int getGravity() {
        return gravity;
    }
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }
    public void setXAdj(java.lang.Object p0) {
    }
    public void setYAdj(java.lang.Object p0) {
    }
    public void setShowRect(java.lang.Object p0) {
    }
    public void setStartTime(java.lang.Object p0) {
    }
    public void setEndTime(java.lang.Object p0) {
    }
}

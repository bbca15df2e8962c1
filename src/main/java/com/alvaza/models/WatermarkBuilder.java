package com.alvaza.models;

public class WatermarkBuilder {
    public java.lang.Object getView() {
        return null;
    }
    public java.lang.Object getPath() {
        return null;
    }
    public boolean isGravityMode() {
        return false;
    }
    public int getGravity() {
        return 0;
    }
    public java.lang.Object getXAdj() {
        return null;
    }
    public java.lang.Object getYAdj() {
        return null;
    }
    public java.lang.Object getShowRect() {
        return null;
    }
    public java.lang.Object getStartTime() {
        return null;
    }
    public java.lang.Object getEndTime() {
        return null;
    }
}

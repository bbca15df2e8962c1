package com.alvaza.models;

public class Watermark {
    public Watermark() {
    }
    public Watermark(java.lang.Object p0) {
    }
    public java.lang.String getPath() {
        return null;
    }
    public void setGravity(java.lang.Object p0) {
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

package com.alvaza.models;

public class AETextFocusTimeLine {
    public AETextFocusTimeLine() {
    }
    public AETextFocusTimeLine(float p0, float p1) {
    }
    private float mStartFrame;
    public int getEndFrame() {
        return 0;
    }
    public float getStartFrame() {
        return mStartFrame;
    }
    public void setStartFrame(float p0) {
        mStartFrame = p0;
    }
    public void setEndFrame(float p0) {
    }
}

package com.alvaza.models;

public class BlendEffectObject {
    public java.lang.Object CHROMA;
    public java.lang.Object SCREEN;
    public java.lang.Object MASK;
    public BlendEffectObject() {
    }
    public BlendEffectObject(java.lang.Object p0, java.lang.Object p1, java.lang.Object p2) {
    }
    private java.lang.Object mChromaColor;
    public java.lang.Object getMaskClipType() {
        return null;
    }
    public java.lang.Object getEffectObjectType() {
        return null;
    }
    public java.lang.Object getMediaPath() {
        return null;
    }
    public java.lang.Object getChromaColor() {
        return mChromaColor;
    }
    public java.lang.Object isForceSWDecoder() {
        return null;
    }
    public float getTimelineFrom() {
        return 0;
    }
    public float getTimelineTo() {
        return 0;
    }
    public java.lang.Object getDuration() {
        return null;
    }
    public void setChromaColor(java.lang.Object p0) {
        mChromaColor = p0;
    }
    public static enum EffectMaskClipType {
        MASK_CLIP_TB;
    }
}

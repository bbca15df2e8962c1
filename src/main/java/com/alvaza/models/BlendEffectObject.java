package com.alvaza.models;

/**
 * A video or picture blended over the picture below it: keyed by a chroma colour, screened, or
 * used as a mask whose alpha half sits beside (left/right) or under (top/bottom) the colour half.
 */
public class BlendEffectObject {

    public enum EffectObjectType {
        CHROMA, SCREEN, MASK
    }

    public enum EffectMaskClipType {
        MASK_CLIP_TB, MASK_CLIP_LR
    }

    private final String mediaPath;
    private final EffectObjectType effectObjectType;
    private final EffectMaskClipType maskClipType;
    private int chromaColor;
    private float timelineFrom, timelineTo;
    private boolean forceSWDecoder;

    public BlendEffectObject(String mediaPath, EffectObjectType type, EffectMaskClipType maskClipType) {
        this.mediaPath = mediaPath;
        this.effectObjectType = type;
        this.maskClipType = maskClipType;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public EffectObjectType getEffectObjectType() {
        return effectObjectType;
    }

    public EffectMaskClipType getMaskClipType() {
        return maskClipType;
    }

    public int getChromaColor() {
        return chromaColor;
    }

    public void setChromaColor(int color) {
        chromaColor = color;
    }

    public boolean isForceSWDecoder() {
        return forceSWDecoder;
    }

    public void setForceSWDecoder(boolean force) {
        forceSWDecoder = force;
    }

    public float getTimelineFrom() {
        return timelineFrom;
    }

    public float getTimelineTo() {
        return timelineTo;
    }

    public void setTimelineRange(float from, float to) {
        timelineFrom = from;
        timelineTo = to;
    }

    /** Seconds on the timeline. */
    public float getDuration() {
        return timelineTo - timelineFrom;
    }
}

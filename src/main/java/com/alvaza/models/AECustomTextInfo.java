package com.alvaza.models;

/** A text put into an AE fragment's replaceable text layer: the time (s) it shows until. */
public class AECustomTextInfo {
    private final float endTime;

    public AECustomTextInfo(float endTime) {
        this.endTime = endTime;
    }

    public float getEndTime() {
        return endTime;
    }
}

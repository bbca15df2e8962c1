package com.alvaza.utils.internal;

public class TimePoint {
    public TimePoint() {
    }
    public TimePoint(float p0, float p1, java.lang.String p2, com.alvaza.models.MediaObject p3, com.alvaza.models.internal.LayerInfoImpl p4) {
    }
    public TimePoint(float p0, float p1, java.lang.String p2, java.lang.String p3, com.alvaza.models.internal.LayerInfoImpl p4) {
    }
    public float getStartTime() {
        return 0;
    }
    public java.lang.Object getRefId() {
        return null;
    }
    public java.lang.String getPath() {
        return null;
    }
    public com.alvaza.models.MediaObject getMediaObject() {
        return null;
    }
}

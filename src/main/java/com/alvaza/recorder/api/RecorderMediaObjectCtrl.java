package com.alvaza.recorder.api;

public interface RecorderMediaObjectCtrl {
    default com.alvaza.recorder.RecorderCoreControl getCoreControl() {
        return null;
    }
    default boolean isBackground() {
        return false;
    }
    default boolean isVisibility() {
        return false;
    }
    default com.alvaza.models.MediaObject setTimelineRange(float p0, float p1) {
        return null;
    }
    default void setVisibility(boolean p0) {
    }
    default com.alvaza.models.MediaObject getMediaObject() {
        return null;
    }
}

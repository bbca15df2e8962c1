package com.alvaza.recorder.api;

public interface RecorderFilterEffectCtrl {
    default boolean isVisibility() {
        return false;
    }
    default com.alvaza.models.EffectInfo setFilterConfig(com.alvaza.models.VisualFilterConfig p0) {
        return null;
    }
    default void setFilterId(int p0) {
    }
    default com.alvaza.models.EffectInfo setTimelineRange(float p0, float p1) {
        return null;
    }
    default void setVisibility(boolean p0) {
    }
    default com.alvaza.models.EffectInfo getEffectInfo() {
        return null;
    }
}

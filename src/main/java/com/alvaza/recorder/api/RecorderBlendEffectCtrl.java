package com.alvaza.recorder.api;

public interface RecorderBlendEffectCtrl {
    default com.alvaza.recorder.RecorderCoreControl getCoreControl() {
        return null;
    }
    default boolean isVisibility() {
        return false;
    }
    default void setFlexibleParam(com.alvaza.models.AEFragmentInfo.FlexibleTimeParam p0) {
    }
    default void setTimelineRange(float p0, float p1) {
    }
    default void setVisibility(boolean p0) {
    }
    default com.alvaza.models.BlendEffectObject getBlendEffect() {
        return null;
    }
}

package com.alvaza.models;

public class EffectInfo {
    public EffectInfo() {
    }
    public EffectInfo(com.alvaza.models.VisualFilterConfig p0) {
    }
    public int getFilterId() {
        return 0;
    }
    public com.alvaza.models.EffectType getEffectType() {
        return null;
    }
    public int getKey() {
        return 0;
    }
    public int getApplyRange() {
        return 0;
    }
    public float getDuration() {
        return 0;
    }
    public com.alvaza.models.VisualFilterConfig getFilterConfig() {
        return null;
    }
    public float getStartTime() {
        return 0;
    }
    public float getEndTime() {
        return 0;
    }
    public com.alvaza.models.MediaObject getPIPMediaobject() {
        return null;
    }
}

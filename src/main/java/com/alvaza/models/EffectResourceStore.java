package com.alvaza.models;

public interface EffectResourceStore {
    default java.lang.Object getData() {
        return null;
    }
    default void setData(java.lang.Object p0) {
    }
    default int getEffectId() {
        return 0;
    }
    default java.lang.Object getCustomExtras() {
        return null;
    }
    default java.lang.Object getCustomParams() {
        return null;
    }
    default java.lang.Object getCustomConfig() {
        return null;
    }
}

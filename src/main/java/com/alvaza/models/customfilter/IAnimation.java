package com.alvaza.models.customfilter;

public interface IAnimation {
    default int getId() {
        return 0;
    }
    default boolean isApplyScreen() {
        return false;
    }
    default boolean isKok() {
        return false;
    }
}

package com.alvaza.models.customfilter;

public interface IEffect {
    default int getColor() {
        return 0;
    }
    default float getDuration() {
        return 0;
    }
    default int getId() {
        return 0;
    }
}

package com.alvaza.models.internal;

public class SimpleAnimation {
    public int getDuration() {
        return 0;
    }
    public boolean isKok() {
        return false;
    }
    public int getAnimId() {
        return 0;
    }
    public boolean isScreen() {
        return false;
    }
    public float getCycleDuration() {
        return 0;
    }
}

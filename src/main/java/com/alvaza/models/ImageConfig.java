package com.alvaza.models;

public class ImageConfig {
    public int getWidth() {
        return 0;
    }
    public int getHeight() {
        return 0;
    }
    public int getBackgroundColor() {
        return 0;
    }
}

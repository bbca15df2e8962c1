package com.alvaza.models;

public class ImageConfig {
    private final int width;
    private final int height;
    private final int backgroundColor;

    /** The export's size in pixels and the colour behind the picture. */
    public ImageConfig(int width, int height, int backgroundColor) {
        this.width = width;
        this.height = height;
        this.backgroundColor = backgroundColor;
    }

    public int getWidth() {
        return width;
    }
    public int getHeight() {
        return height;
    }
    public int getBackgroundColor() {
        return backgroundColor;
    }
}

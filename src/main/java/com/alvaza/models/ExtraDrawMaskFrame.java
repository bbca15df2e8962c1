package com.alvaza.models;

public class ExtraDrawMaskFrame {
    public int getMaskDataType() {
        return 0;
    }
    public java.lang.Object getBuffer() {
        return null;
    }
    public java.lang.Object getBitmap() {
        return null;
    }
    public boolean getWidth() {
        return false;
    }
    public boolean getHeight() {
        return false;
    }
    public boolean getChannel() {
        return false;
    }
}

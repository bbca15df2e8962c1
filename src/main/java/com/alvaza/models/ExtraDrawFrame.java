package com.alvaza.models;

public class ExtraDrawFrame {
    public int textureId;
    public int flags;
    public int width;
    public int height;
    public int degress;
    public com.alvaza.models.internal.ExtraDrawBridge internalObj;
    public void asBitmap(android.graphics.Bitmap p0) {
    }
}

package com.alvaza.models;

import android.graphics.Bitmap;

import com.alvaza.models.internal.ExtraDrawBridge;

/**
 * A layer frame handed to an extra-draw listener: its texture, size, rotation and texture matrix.
 * The listener may read it back as a bitmap or have a mask applied to it.
 */
public class ExtraDrawFrame {
    public int textureId;
    /** 1 for an external (camera/decoder) texture, 0 for a 2D texture. */
    public int flags;
    public int width;
    public int height;
    public int degress;
    /** The 4x4 texture matrix. */
    public float[] transforms = new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    public ExtraDrawBridge internalObj;

    /** Reads the frame into bitmap; false when the renderer can't. */
    public boolean asBitmap(Bitmap bitmap) {
        return ExtraDrawBridge.sendFrame(this, bitmap);
    }

    /** Blends a mask into the frame with the given filter settings; false when the renderer can't. */
    public boolean drawFrameWithMask(ExtraDrawMaskFrame mask, ExtraDrawMaskFilterConfig config) {
        return mask != null && ExtraDrawBridge.sendMaskFrame(this, mask, config);
    }
}

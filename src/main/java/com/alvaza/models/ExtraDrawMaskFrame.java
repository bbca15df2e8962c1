/*
 * Wraps one mask for the extra-draw mask path, in one of two layouts chosen by the constructor. A
 * byte buffer is taken as a single-channel mask of the given size, and a bitmap as four channels
 * with the bitmap's own size. The unused source stays null, and getMaskDataType tells readers
 * which one to use.
 */
package com.alvaza.models;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * A mask for a frame: raw single-channel bytes (data type 0) or a bitmap (data type 1).
 */
public class ExtraDrawMaskFrame {
    private final ByteBuffer buffer;
    private final Bitmap bitmap;
    private final int width, height, channel;

    public ExtraDrawMaskFrame(ByteBuffer buffer, int width, int height) {
        this.buffer = buffer;
        this.bitmap = null;
        this.width = width;
        this.height = height;
        this.channel = 1;
    }

    public ExtraDrawMaskFrame(Bitmap bitmap) {
        this.buffer = null;
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.channel = 4;
    }

    public int getMaskDataType() {
        // Decided by which field is set, not stored separately.
        return buffer != null ? 0 : 1;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getChannel() {
        return channel;
    }
}

// Stand-in (not the real engine): a texture uploaded from a bitmap, of the native GL layer (see BasicTexture).
package com.alvaza.gles;

import android.graphics.Bitmap;

public class BitmapTexture extends BasicTexture {
    private final Bitmap bitmap;

    public BitmapTexture(Bitmap bitmap) {
        super(0, bitmap.getWidth(), bitmap.getHeight());
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}

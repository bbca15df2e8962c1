package com.rensavex.psimage.editor.mosaic;

import android.graphics.Bitmap;

/** Makes the mosaic layer of a picture: the picture in square blocks, each of its mean colour. */
public class MosaicUtils {
    /** Blocks are 1/40 of the longer side, at least 4 px. */
    public static Bitmap makeMosaic(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        int block = Math.max(4, Math.max(w, h) / 40);
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int top = 0; top < h; top += block) {
            for (int left = 0; left < w; left += block) {
                int right = Math.min(w, left + block);
                int bottom = Math.min(h, top + block);
                long a = 0, r = 0, g = 0, b = 0;
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        int c = pixels[y * w + x];
                        a += c >>> 24;
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                    }
                }
                long n = (long) (right - left) * (bottom - top);
                int mean = (int) (a / n) << 24 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        pixels[y * w + x] = mean;
                    }
                }
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}

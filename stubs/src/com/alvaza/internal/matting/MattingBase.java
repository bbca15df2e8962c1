// Stand-in (not the real engine): MattingBase of the native renderer/codec/camera layer below com.alvaza; JNI can't load here.
// Its HDR is a global tone map of the picture: shadows lifted, highlights compressed (an exponential curve per channel).
package com.alvaza.internal.matting;

import android.graphics.Bitmap;
import android.graphics.Color;

public class MattingBase {
    private static final double EXPOSURE = 2.0;

    /** Writes the tone-mapped src into p1 (of src's size); 0 on success, -1 when the sizes differ. */
    public static int native_hdrProcess(android.graphics.Bitmap p0, android.graphics.Bitmap p1) {
        int w = p0.getWidth();
        int h = p0.getHeight();
        if (p1.getWidth() != w || p1.getHeight() != h) {
            return -1;
        }
        int[] curve = new int[256];
        for (int v = 0; v < 256; v++) {
            curve[v] = (int) Math.round(255 * (1 - Math.exp(-EXPOSURE * v / 255)) / (1 - Math.exp(-EXPOSURE)));
        }
        int[] pixels = new int[w * h];
        p0.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = Color.argb(Color.alpha(c), curve[Color.red(c)], curve[Color.green(c)], curve[Color.blue(c)]);
        }
        p1.setPixels(pixels, 0, w, 0, 0, w, h);
        return 0;
    }
}

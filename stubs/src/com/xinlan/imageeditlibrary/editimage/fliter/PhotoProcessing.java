// Stand-in for the EditImage module's PhotoProcessing (a native filter library, not served here):
// the skin smoothing and whitening that the ID-photo editor calls, in plain Java, in place on the bitmap.
package com.xinlan.imageeditlibrary.editimage.fliter;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class PhotoProcessing {
    private PhotoProcessing() {
    }

    /** Smooths with a box blur of radius smoothValue pixels, then lifts each channel toward white by whiteValue (0..1) / 2. */
    public static void handleSmoothAndWhiteSkin(Bitmap bitmap, float smoothValue, float whiteValue) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int r = Math.round(smoothValue);
        if (r > 0) {
            pixels = blur(blur(pixels, w, h, r, true), w, h, r, false);
        }
        float lift = Math.max(0f, Math.min(1f, whiteValue)) / 2f;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = Color.argb(Color.alpha(p), whiten(Color.red(p), lift), whiten(Color.green(p), lift), whiten(Color.blue(p), lift));
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private static int whiten(int c, float lift) {
        return Math.round(c + (255 - c) * lift);
    }

    /** One pass of a box blur along rows (horizontal) or columns; alpha is kept. */
    private static int[] blur(int[] in, int w, int h, int r, boolean horizontal) {
        int[] out = new int[in.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int red = 0, green = 0, blue = 0, n = 0;
                for (int k = -r; k <= r; k++) {
                    int xx = horizontal ? x + k : x, yy = horizontal ? y : y + k;
                    if (xx < 0 || yy < 0 || xx >= w || yy >= h) continue;
                    int p = in[yy * w + xx];
                    red += Color.red(p);
                    green += Color.green(p);
                    blue += Color.blue(p);
                    n++;
                }
                out[y * w + x] = Color.argb(Color.alpha(in[y * w + x]), red / n, green / n, blue / n);
            }
        }
        return out;
    }
}

/*
 * Keeps one ColorMatrix per setting and rebuilds only the one named by apply, so a value passed to
 * a setter has no effect until apply is called with that setting's index. Each apply chains the
 * three stored matrices and draws the untouched source through them into a new ARGB_8888 bitmap.
 */
package com.rensavex.psimage.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Saturation, brightness and contrast of a picture, each set as a seek-bar value of 0..255 with 128 as
 * "unchanged". apply(which) takes up the setting just changed (0 saturation, 1 brightness, 2 contrast)
 * and returns the picture with all three applied.
 */
public class ImageEnhancer {
    private final Bitmap source;
    /**
     * All three start at 128 and the matrices start as identity, so a fresh enhancer returns an
     * unchanged copy.
     */
    private int saturation = 128;
    private int brightness = 128;
    private int contrast = 128;
    private final ColorMatrix saturationMatrix = new ColorMatrix();
    private final ColorMatrix brightnessMatrix = new ColorMatrix();
    private final ColorMatrix contrastMatrix = new ColorMatrix();

    public ImageEnhancer(Bitmap source) {
        this.source = source;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
    }

    public Bitmap apply(int which) {
        switch (which) {
            case 1: {
                // Adds value - 128 to red, green and blue: 200 gives +72, and 0 gives -128.
                float offset = brightness - 128;
                brightnessMatrix.set(new float[]{
                        1, 0, 0, 0, offset,
                        0, 1, 0, 0, offset,
                        0, 0, 1, 0, offset,
                        0, 0, 0, 1, 0});
                break;
            }
            case 2: {
                float scale = contrast / 128f;
                // Scales around 128 so that mid-grey stays put: at 255 the scale is about 1.99 and
                // the offset about -127, and 128 * 1.99 - 127 is about 128.
                float offset = 128 * (1 - scale);
                contrastMatrix.set(new float[]{
                        scale, 0, 0, 0, offset,
                        0, scale, 0, 0, offset,
                        0, 0, scale, 0, offset,
                        0, 0, 0, 1, 0});
                break;
            }
            default:
                // Any which other than 1 or 2 lands here. A value of 0 gives grey, 128 gives a
                // factor of 1, and 255 about 1.99.
                saturationMatrix.setSaturation(saturation / 128f);
                break;
        }
        ColorMatrix all = new ColorMatrix();
        // postConcat places each matrix after the ones before it, so colours go through
        // saturation, then brightness, then contrast.
        all.postConcat(saturationMatrix);
        all.postConcat(brightnessMatrix);
        all.postConcat(contrastMatrix);
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(all));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}

package com.lannovo.uisdk.util.image;

import android.graphics.RectF;

/**
 * Fits a picture of the given aspect into a show rect (0..1 of a width x height output), centred
 * and whole; the result is again 0..1 of the output.
 */
public class ShowRectCalculator {

    public static RectF calculate(RectF showRect, float mediaRatio, int width, int height) {
        RectF area = showRect == null || showRect.isEmpty() ? new RectF(0, 0, 1, 1) : showRect;
        float w = area.width() * width;
        float h = area.height() * height;
        if (w / h > mediaRatio) {
            w = h * mediaRatio;
        } else {
            h = w / mediaRatio;
        }
        float cx = area.centerX() * width;
        float cy = area.centerY() * height;
        return new RectF((cx - w / 2) / width, (cy - h / 2) / height, (cx + w / 2) / width, (cy + h / 2) / height);
    }
}

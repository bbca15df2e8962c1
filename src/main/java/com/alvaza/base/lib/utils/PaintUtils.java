package com.alvaza.base.lib.utils;

import android.graphics.Paint;

/**
 * Text measuring with a paint.
 */
public class PaintUtils {

    public static int getWidth(Paint paint, String text) {
        return text == null ? 0 : (int) Math.ceil(paint.measureText(text));
    }

    /** The height of one line of text and its descent below the baseline: a baseline of centerY + [0] / 2 - [1] centres it. */
    public static int[] getHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return new int[]{(int) Math.ceil(metrics.descent - metrics.ascent), (int) Math.ceil(metrics.descent)};
    }
}

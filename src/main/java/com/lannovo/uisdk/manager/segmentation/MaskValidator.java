package com.lannovo.uisdk.manager.segmentation;

import android.graphics.Bitmap;

/**
 * Whether a segmentation mask marks anything: some of its pixels are more than half opaque.
 */
public class MaskValidator {
    private static final int STEP = 4;

    public static boolean isValid(Bitmap mask) {
        if (mask == null || mask.isRecycled()) {
            return false;
        }
        int width = mask.getWidth();
        int[] row = new int[width];
        for (int y = 0; y < mask.getHeight(); y += STEP) {
            mask.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x += STEP) {
                if ((row[x] >>> 24) > 127) {
                    return true;
                }
            }
        }
        return false;
    }
}

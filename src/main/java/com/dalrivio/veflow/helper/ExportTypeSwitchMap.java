/*
 * Gives each ExportType constant a fixed case number by indexing an int array with the constant's
 * ordinal, so WEBP reads 1 and GIF reads 2 wherever they sit in the enum.
 */
package com.dalrivio.veflow.helper;

import com.dalrivio.veflow.bean.config.ExportType;

public final class ExportTypeSwitchMap {
    public static final int[] exportTypeCase;

    static {
        // Sized from values() so every ordinal is a valid index, and any constant not assigned
        // below reads 0.
        exportTypeCase = new int[ExportType.values().length];

        exportTypeCase[ExportType.WEBP.ordinal()] = 1;

        exportTypeCase[ExportType.GIF.ordinal()] = 2;
    }
}

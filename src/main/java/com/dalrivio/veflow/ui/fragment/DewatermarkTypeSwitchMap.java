/*
 * Maps the two DewatermarkObject.Type constants, whose names are lowercase, to case numbers 1 and
 * 2 by ordinal lookup.
 */
package com.dalrivio.veflow.ui.fragment;

import com.alvaza.models.DewatermarkObject;

public final class DewatermarkTypeSwitchMap {
    public static final int[] dewatermarkTypeCase;

    static {
        // Any further Type constant keeps the default 0.
        dewatermarkTypeCase = new int[DewatermarkObject.Type.values().length];

        dewatermarkTypeCase[DewatermarkObject.Type.mosaic.ordinal()] = 1;

        dewatermarkTypeCase[DewatermarkObject.Type.watermark.ordinal()] = 2;
    }
}

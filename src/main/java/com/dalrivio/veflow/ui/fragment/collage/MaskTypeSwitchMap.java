/*
 * Gives each MaskType shape a fixed case number from 1 for LINE through 7 for QUADRILATERAL, read
 * from an int array at the constant's ordinal.
 */
package com.dalrivio.veflow.ui.fragment.collage;

import com.dalrivio.veflow.bean.type.MaskType;

public final class MaskTypeSwitchMap {
    public static final int[] maskTypeCase;

    static {
        // The array is zero-filled, so a MaskType constant not listed below maps to 0 and is not
        // confused with the seven numbered shapes.
        maskTypeCase = new int[MaskType.values().length];

        maskTypeCase[MaskType.LINE.ordinal()] = 1;

        maskTypeCase[MaskType.MIRROR.ordinal()] = 2;

        maskTypeCase[MaskType.ROUND.ordinal()] = 3;

        maskTypeCase[MaskType.RECTANGLE.ordinal()] = 4;

        maskTypeCase[MaskType.STAR.ordinal()] = 5;

        maskTypeCase[MaskType.LOVE.ordinal()] = 6;

        maskTypeCase[MaskType.QUADRILATERAL.ordinal()] = 7;
    }
}

/*
 * Maps each CropType constant to case number 1, 2 or 3 by storing the number at the constant's
 * ordinal in an int array.
 */
package com.dalrivio.veflow.ui.activity;

import com.dalrivio.veflow.bean.type.CropType;

public final class CropTypeSwitchMap {
    public static final int[] cropTypeCase;

    static {
        // Any CropType constant beyond the three assigned below keeps the default value 0.
        cropTypeCase = new int[CropType.values().length];

        cropTypeCase[CropType.FUNC_DRAFT.ordinal()] = 1;

        cropTypeCase[CropType.FUNC_CROP.ordinal()] = 2;

        cropTypeCase[CropType.FUNC_DOODLE.ordinal()] = 3;
    }
}

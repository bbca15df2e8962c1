/*
 * Maps AnimType constants to small case numbers through two arrays indexed by ordinal. TYPE_IN
 * gives 1, TYPE_OUT gives 2 and TYPE_GROUP gives 3, while every other constant keeps the default
 * 0.
 */
package com.dalrivio.veflow.ui.fragment.subtitle;

import com.dalrivio.veflow.bean.type.AnimType;

/**
 * 实现mapping(效果与switch-case 类似)
 */
public final class AnimTypeSwitchMap {
    /**
     * Sized by the enum's constant count, so any ordinal is a valid index. Both arrays are filled
     * with the same values.
     */
    public static final int[] animTypeIndexA = new int[AnimType.values().length];
    public static final int[] animTypeIndexB = new int[AnimType.values().length];

    static {
        animTypeIndexA[AnimType.TYPE_IN.ordinal()] = 1;
        animTypeIndexA[AnimType.TYPE_OUT.ordinal()] = 2;
        animTypeIndexA[AnimType.TYPE_GROUP.ordinal()] = 3;
        animTypeIndexB[AnimType.TYPE_IN.ordinal()] = 1;
        animTypeIndexB[AnimType.TYPE_OUT.ordinal()] = 2;
        animTypeIndexB[AnimType.TYPE_GROUP.ordinal()] = 3;
    }
}

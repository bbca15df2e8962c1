/*
 * Maps AnimType constants to case numbers 1 to 3 in two parallel arrays indexed by ordinal, set up
 * together when the class initializes.
 */
package com.dalrivio.veflow.ui.fragment;

import com.dalrivio.veflow.bean.type.AnimType;

public final class AnimTypeSwitchMap {
    public static final int[] animTypeCase;
    public static final int[] animTypeCase2;

    static {
        // Separate arrays of equal length; any AnimType constant not assigned below reads 0 in
        // both.
        animTypeCase = new int[AnimType.values().length];
        animTypeCase2 = new int[AnimType.values().length];
        // Each pair of lines gives a constant the same number in both tables, for example
        // TYPE_GROUP maps to 3 in each.
        animTypeCase[AnimType.TYPE_IN.ordinal()] = 1;
        animTypeCase2[AnimType.TYPE_IN.ordinal()] = 1;

        animTypeCase[AnimType.TYPE_OUT.ordinal()] = 2;
        animTypeCase2[AnimType.TYPE_OUT.ordinal()] = 2;

        animTypeCase[AnimType.TYPE_GROUP.ordinal()] = 3;
        animTypeCase2[AnimType.TYPE_GROUP.ordinal()] = 3;
    }
}

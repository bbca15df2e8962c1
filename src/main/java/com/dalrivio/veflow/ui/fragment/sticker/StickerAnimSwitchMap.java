/*
 * Keeps two parallel AnimType tables that map TYPE_IN, TYPE_OUT and TYPE_GROUP to 1, 2 and 3 by
 * ordinal, filled together in one static block.
 */
package com.dalrivio.veflow.ui.fragment.sticker;

import com.dalrivio.veflow.bean.type.AnimType;

public final class StickerAnimSwitchMap {
    public static final int[] animTypeCase;
    public static final int[] animTypeCase2;

    static {
        // Both arrays get one slot per AnimType constant, with any slot not assigned below left at
        // 0.
        animTypeCase = new int[AnimType.values().length];
        animTypeCase2 = new int[AnimType.values().length];
        // Paired writes keep the two tables identical, so TYPE_OUT reads 2 from either array.
        animTypeCase[AnimType.TYPE_IN.ordinal()] = 1;
        animTypeCase2[AnimType.TYPE_IN.ordinal()] = 1;

        animTypeCase[AnimType.TYPE_OUT.ordinal()] = 2;
        animTypeCase2[AnimType.TYPE_OUT.ordinal()] = 2;

        animTypeCase[AnimType.TYPE_GROUP.ordinal()] = 3;
        animTypeCase2[AnimType.TYPE_GROUP.ordinal()] = 3;
    }
}

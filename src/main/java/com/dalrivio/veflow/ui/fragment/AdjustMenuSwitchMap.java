/*
 * Provides two ordinal-indexed tables for AdjustMenuFragment.Menu constants, each mapping SPEED,
 * SIZE, DENSITY and TONE to 1 through 4. Both arrays are filled in a single static block, so they
 * are ready on first access to the class.
 */
package com.dalrivio.veflow.ui.fragment;

import com.dalrivio.veflow.ui.fragment.particle.AdjustMenuFragment;

public final class AdjustMenuSwitchMap {
    public static final int[] menuCase;
    public static final int[] menuCase2;

    static {
        // Both arrays are sized from values() and start zero-filled, so any menu entry not listed
        // reads 0 in either table.
        menuCase = new int[AdjustMenuFragment.Menu.values().length];
        menuCase2 = new int[AdjustMenuFragment.Menu.values().length];
        // Each constant is written to both tables with the same number, so menuCase and menuCase2
        // hold identical contents while remaining separate arrays.
        menuCase[AdjustMenuFragment.Menu.SPEED.ordinal()] = 1;
        menuCase2[AdjustMenuFragment.Menu.SPEED.ordinal()] = 1;

        menuCase[AdjustMenuFragment.Menu.SIZE.ordinal()] = 2;
        menuCase2[AdjustMenuFragment.Menu.SIZE.ordinal()] = 2;

        menuCase[AdjustMenuFragment.Menu.DENSITY.ordinal()] = 3;
        menuCase2[AdjustMenuFragment.Menu.DENSITY.ordinal()] = 3;

        menuCase[AdjustMenuFragment.Menu.TONE.ordinal()] = 4;
        menuCase2[AdjustMenuFragment.Menu.TONE.ordinal()] = 4;
    }
}

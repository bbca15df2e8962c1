/*
 * Builds two ordinal-indexed case tables for AdjustMenuFragment.Menu, which needs no import
 * because it is in the same package. SPEED, SIZE, DENSITY and TONE map to 1 through 4 in both
 * tables.
 */
package com.dalrivio.veflow.ui.fragment.particle;

public final class ParticleAdjustSwitchMap {
    public static final int[] menuCase;
    public static final int[] menuCase2;

    static {
        // Lengths come from values(), so every Menu ordinal is in range, and unassigned entries
        // read 0.
        menuCase = new int[AdjustMenuFragment.Menu.values().length];
        menuCase2 = new int[AdjustMenuFragment.Menu.values().length];
        // Writes each constant's number into both arrays so the two tables match entry for entry.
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

/*
 * Turns a FlowPathView.FlowMode constant into a stable case number 1 to 7 through an int array
 * indexed by ordinal, so lookups do not depend on the order of the enum's constants.
 */
package com.dalrivio.veflow.helper;

import com.dalrivio.veflow.widget.flowpath.FlowPathView;

public final class FlowModeSwitchMap {
    public static final int[] flowModeCase;

    static {
        // Java zero-fills the new array, so a mode left unassigned, for example one added to the
        // enum later, maps to 0 and matches none of the numbered cases.
        flowModeCase = new int[FlowPathView.FlowMode.values().length];

        flowModeCase[FlowPathView.FlowMode.DEFAULT.ordinal()] = 1;

        flowModeCase[FlowPathView.FlowMode.ERASE.ordinal()] = 2;

        flowModeCase[FlowPathView.FlowMode.SPORTS.ordinal()] = 3;

        flowModeCase[FlowPathView.FlowMode.RAILING.ordinal()] = 4;

        flowModeCase[FlowPathView.FlowMode.FIXED.ordinal()] = 5;

        flowModeCase[FlowPathView.FlowMode.FREEZE.ordinal()] = 6;

        flowModeCase[FlowPathView.FlowMode.THAW.ordinal()] = 7;
    }
}

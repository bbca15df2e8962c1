package com.lannovo.uisdk.util.helper;

/**
 * Sizes of the editor's panels.
 */
public class UIHelper {
    /** The magnifier panel's height, as a share of the screen's height. */
    public static float getMagnifierFragmentScale() {
        return 0.35f;
    }
}

package com.lannovo.uisdk.fragment.main;

/**
 * The screen that hosts the position panel (RectAdjustFragment): it mirrors the current layer
 * left to right (horizontal) or top to bottom (vertical).
 */
public interface RectAdjustHost {
    void onBgHorizontal();

    void onBgVertical();
}

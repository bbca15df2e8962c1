package com.lannovo.uisdk.listener;

import com.lannovo.uisdk.bean.model.CollageInfo;

/**
 * Moves, scales and turns the current layer for the position panel (RectAdjustFragment).
 */
public interface RectAdjustController {
    /** The layer being adjusted; null when none is. */
    CollageInfo getCurrentInfo();

    void offsetCenter();

    void offsetLeft();

    void offsetTop();

    void offsetDown();

    void offsetRight();

    void enlarge();

    void narrow();

    /** The layer fills the picture. */
    void offsetFull();

    /** The layer's angle, in degrees. */
    void setRotate(int angle);
}

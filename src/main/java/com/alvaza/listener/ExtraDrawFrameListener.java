package com.alvaza.listener;

import com.alvaza.models.ExtraDrawFrame;

/**
 * Draws on a layer's frame before it is composed; returns the frame's new state.
 */
public interface ExtraDrawFrameListener {
    long onDrawFrame(ExtraDrawFrame frame, long timestamp, Object userData);
}

package com.alvaza.recorder.api;

import com.alvaza.listener.ExtraDrawFrameListener;

/**
 * An extra-draw listener for the camera preview, told when each frame begins and ends and when the
 * preview goes away.
 */
public interface RecorderExtraDrawFrameListener extends ExtraDrawFrameListener {
    default void onDrawFrameBegin() {
    }

    default void onDrawFrameEnd() {
    }

    default void onDestroyed() {
    }
}

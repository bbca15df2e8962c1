package com.lannovo.uisdk.fragment.doodle;

/**
 * Defines the available drawing modes for the pen tool.
 * 涂鸦类型
 */
public enum PenMode {
    /**
     * BRUSH hides the adjust bar. The other modes choose what the seek bar edits.
     */
    BRUSH,
    SIZE,
    ALPHA,
    PRESSURE
}

package com.lannovo.uisdk.widget.doodle.bean;

/**
 * What a DoodleView's strokes are for.
 */
public enum Mode {
    /** Marking: strokes and shapes in one colour. */
    DOODLE_MODE
}

package com.alvaza.internal.render.params;

public interface AudioWavePoint {
    default int getLeftCHMaximum() {
        return 0;
    }
    default int getLeftCHMinimum() {
        return 0;
    }
    default int getRightCHMaximum() {
        return 0;
    }
    default int getRightCHMinimum() {
        return 0;
    }
}

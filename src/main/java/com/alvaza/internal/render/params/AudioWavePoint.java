package com.alvaza.internal.render.params;

/** One sample point of a sound wave: the lowest and highest level of each channel. */
public interface AudioWavePoint {
    int getLeftCHMaximum();

    int getLeftCHMinimum();

    int getRightCHMaximum();

    int getRightCHMinimum();
}

package com.alvaza.models;

/** The sound wave of a stretch of audio, as a number of sample points. */
public interface AudioWavePointInfo {
    int getCount();

    java.util.List<com.alvaza.internal.render.params.AudioWavePoint> getWavePoints();
}

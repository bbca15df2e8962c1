package com.alvaza.models;

public interface AudioWavePointInfo {
    default int getCount() {
        return 0;
    }
    default java.util.List<com.alvaza.internal.render.params.AudioWavePoint> getWavePoints() {
        return null;
    }
}

package com.zendarel.media.picker.model;

/** One picked media file, by its path on disk. */
public class MediaModel {
    private final String path;

    public MediaModel(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}

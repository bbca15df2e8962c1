package com.alvaza.utils.internal;

import com.alvaza.models.MediaObject;
import com.alvaza.models.internal.LayerInfoImpl;

/**
 * Where an AE layer's picture comes from while the layer is shown (start to end, in seconds): the
 * media put in its place or a picture file, found by the layer's asset ref id.
 */
public class TimePoint {
    private final float startTime;
    private final String refId;
    private final String path;
    private final MediaObject mediaObject;

    public TimePoint(float startTime, float endTime, String refId, MediaObject mediaObject, LayerInfoImpl layer) {
        this(startTime, refId, null, mediaObject);
    }

    public TimePoint(float startTime, float endTime, String refId, String path, LayerInfoImpl layer) {
        this(startTime, refId, path, null);
    }

    private TimePoint(float startTime, String refId, String path, MediaObject mediaObject) {
        this.startTime = startTime;
        this.refId = refId;
        this.path = path;
        this.mediaObject = mediaObject;
    }

    public float getStartTime() {
        return startTime;
    }

    public String getRefId() {
        return refId;
    }

    public String getPath() {
        return path;
    }

    public MediaObject getMediaObject() {
        return mediaObject;
    }
}

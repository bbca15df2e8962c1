package com.alvaza.recorder.api;

import com.alvaza.models.MediaObject;
import com.alvaza.recorder.RecorderCoreControl;

/** A media played in the camera preview while recording: its time on the recording and whether it shows. */
public interface RecorderMediaObjectCtrl {
    RecorderCoreControl getCoreControl();

    /** Whether it lies under the camera picture rather than over it. */
    boolean isBackground();

    boolean isVisibility();

    MediaObject setTimelineRange(float start, float end);

    void setVisibility(boolean visibility);

    MediaObject getMediaObject();
}

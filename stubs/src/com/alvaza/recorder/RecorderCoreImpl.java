// Stand-in (not the real engine): the native player that decodes a media file into a frame of the camera preview
// while recording; JNI can't load here. It keeps the media's time on the recording and shows or hides its frame;
// it decodes nothing.
package com.alvaza.recorder;

import com.alvaza.models.AEFragmentInfo;
import com.alvaza.recorder.modal.Frame;

public class RecorderCoreImpl extends RecorderCoreControl {
    private final String path;
    private final Frame frame;
    private boolean visibility = true;
    private float timelineStart, timelineEnd, duration;
    private AEFragmentInfo.FlexibleTimeParam flexibleParam;

    public RecorderCoreImpl(String tag, RecorderPreviewUtil previewUtil, String path, Frame frame, int frameType, boolean forceSWDecoder) {
        this.path = path;
        this.frame = frame;
    }

    public boolean isVisibility() {
        return visibility;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
        if (frame != null) {
            frame.setActive(visibility);
        }
    }

    public void setFlexibleParam(AEFragmentInfo.FlexibleTimeParam param) {
        flexibleParam = param;
    }

    public void setTimelineRange(float start, float end) {
        timelineStart = start;
        timelineEnd = end;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }
}

/*
 * Wraps a media object in a recorder-side copy that owns a RecorderCoreImpl decoding the media
 * into a Frame sized, cropped and rotated from the media. Whether it is a background layer selects
 * the frame type given to the core, and timeline and visibility changes are forwarded to the core.
 */
package com.alvaza.recorder;

import com.alvaza.models.MediaObject;
import com.alvaza.recorder.api.RecorderMediaObjectCtrl;
import com.alvaza.recorder.modal.Frame;

import java.io.IOException;

class MediaObjectEx extends MediaObject implements RecorderMediaObjectCtrl, RecorderCoreControl.CoreControlled {
    private final RecorderCoreImpl core;
    private boolean background;

    public MediaObjectEx(RecorderPreviewUtil ctrl, MediaObject media, boolean background) throws IOException {
        // Copies the source first, so the crop and angle read below come from this copy.
        super(media);
        this.background = background;
        Frame frame = Frame.createFrame(
                media.getWidth(), media.getHeight(), ctrl);
        frame.setCrop(getClipRect());
        frame.setRotation(getAngle());
        int frameType = background ? 2
                : 1;
        core = new RecorderCoreImpl("RecorderCore(mediaObject)", ctrl, getMediaPath(), frame, frameType, media.isForceSWDecoder());
        // Runs after core is assigned, because the override forwards the range and duration to it.
        setTimelineRange(media.getTimelineFrom(), media.getTimelineTo());
    }

    @Override
    public RecorderCoreControl getCoreControl() {
        return core;
    }


    @Override
    public boolean isBackground() {
        return background;
    }


    @Override
    public boolean isVisibility() {
        return core.isVisibility();
    }

    /**
     * Duration is read after super stores the new range, then passed on to the core.
     */
    @Override
    public MediaObject setTimelineRange(float start, float end) {
        super.setTimelineRange(start, end);
        core.setTimelineRange(start, end);
        core.setDuration(getDuration());
        return this;
    }

    @Override
    public void setVisibility(boolean visibility) {
        core.setVisibility(visibility);
    }

    @Override
    public MediaObject getMediaObject() {
        return this;
    }
}

package com.alvaza.recorder.modal;

import com.alvaza.models.MediaObject;
import com.alvaza.models.internal.AEFragmentTimeLine;
import com.alvaza.models.internal.LayerInfoImpl;

/**
 * The live camera picture as a media of the recording: it is drawn by the preview's filter frame
 * and may be bound to a layer of an AE fragment.
 */
public class CameraMedia extends MediaObject {
    private final Frame.FilterFrame frame;
    private AEFragmentTimeLine timeLine;
    private LayerInfoImpl layer;

    public CameraMedia(Frame.FilterFrame frame) {
        this.frame = frame;
    }

    public Frame.FilterFrame getFrame() {
        return frame;
    }

    /** Places the camera picture in an AE layer for the fragment's time line. */
    public void bindTimeLine(AEFragmentTimeLine timeLine, LayerInfoImpl layer) {
        this.timeLine = timeLine;
        this.layer = layer;
    }

    public AEFragmentTimeLine getTimeLine() {
        return timeLine;
    }

    public LayerInfoImpl getLayer() {
        return layer;
    }

    /** Unbinds the camera from any AE layer. */
    public void stop() {
        timeLine = null;
        layer = null;
    }
}

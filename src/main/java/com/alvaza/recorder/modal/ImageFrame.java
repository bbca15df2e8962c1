package com.alvaza.recorder.modal;

public class ImageFrame {
    public ImageFrame() {
    }
    public ImageFrame(com.alvaza.internal.editor.modal.ImageObject p0, com.alvaza.recorder.RecorderPreviewUtil p1) {
    }
}

package com.alvaza.recorder.modal;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.recorder.RecorderPreviewUtil;

/** A frame showing a picture in the camera preview. */
public class ImageFrame extends Frame {
    public ImageFrame(ImageObject image, RecorderPreviewUtil previewUtil) {
        super(image, previewUtil);
    }
}

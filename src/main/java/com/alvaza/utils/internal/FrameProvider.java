package com.alvaza.utils.internal;

public class FrameProvider {
    public FrameProvider() {
    }
    public FrameProvider(com.alvaza.utils.internal.SourceHolder.ImageSceneHolder p0, com.alvaza.VirtualImageView p1, java.util.List<com.alvaza.internal.editor.modal.VisualM> p2, java.lang.Object p3) {
    }
}

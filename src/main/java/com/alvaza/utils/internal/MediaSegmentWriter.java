package com.alvaza.utils.internal;

public class MediaSegmentWriter {
    public static void write(com.alvaza.internal.editor.modal.ImageObject p0, com.alvaza.models.MediaObject p1) {
    }
    public static void bindMedia(com.alvaza.internal.editor.modal.ImageObject p0, com.alvaza.models.MediaObject p1) {
    }
    public static void writeSegment(com.alvaza.models.MediaObject p0, int p1, com.alvaza.internal.editor.modal.MGroup p2, java.lang.Object p3, boolean p4) {
    }
}

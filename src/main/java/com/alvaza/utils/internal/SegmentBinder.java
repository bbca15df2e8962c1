package com.alvaza.utils.internal;

public interface SegmentBinder {
    default void applyBinding(com.alvaza.models.caption.CaptionLiteObject p0, java.util.List<com.alvaza.internal.editor.modal.SEO> p1, boolean p2) {
    }
    default java.util.List<com.alvaza.internal.editor.modal.SEO> createSegments(com.alvaza.models.caption.CaptionLiteObject p0) {
        return null;
    }
}

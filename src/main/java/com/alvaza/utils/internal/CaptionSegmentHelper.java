package com.alvaza.utils.internal;

public class CaptionSegmentHelper {
    public static com.alvaza.internal.editor.modal.SEO createSeo(com.alvaza.models.caption.CaptionLiteObject p0, com.alvaza.BaseVirtual.Size p1) {
        return null;
    }
    public static void applyCaption(com.alvaza.internal.editor.modal.SEO p0, com.alvaza.models.caption.CaptionLiteObject p1, com.alvaza.BaseVirtual.Size p2) {
    }
    public static java.util.List<com.alvaza.internal.editor.modal.SEO> createSegments(com.alvaza.models.caption.CaptionLiteObject p0, com.alvaza.BaseVirtual.Size p1) {
        return null;
    }
    public static void apply(com.alvaza.internal.editor.modal.SEO p0, int p1, com.alvaza.BaseVirtual.Size p2, android.graphics.RectF p3) {
    }
    public static void applyFlipType(java.lang.Object p0, com.alvaza.internal.editor.modal.SEO p1) {
    }
}

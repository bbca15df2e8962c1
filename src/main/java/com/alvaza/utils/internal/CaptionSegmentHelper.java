package com.alvaza.utils.internal;

public class CaptionSegmentHelper {
    /** A picture layer of the preview's size from the caption's file (an empty one when it names none). */
    public static com.alvaza.internal.editor.modal.SEO createSeo(com.alvaza.models.caption.CaptionLiteObject p0, com.alvaza.BaseVirtual.Size p1) {
        String path = p0.getPath();
        return android.text.TextUtils.isEmpty(path)
                ? new com.alvaza.internal.editor.modal.SEO(p1.width, p1.height)
                : new com.alvaza.internal.editor.modal.SEO(path, p1.width, p1.height);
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

package com.alvaza.utils.internal;

public class ClipLayoutHelper {
    public static com.alvaza.internal.editor.modal.VisualM createVisual(boolean p0, com.alvaza.models.MediaObject p1, android.graphics.Rect p2, android.graphics.Rect p3, int p4, boolean p5) {
        return null;
    }
    public static com.alvaza.internal.editor.modal.ImageObject createImageObject(boolean p0, com.alvaza.models.MediaObject p1, android.graphics.Rect p2, android.graphics.Rect p3, int p4, boolean p5) {
        return null;
    }
    public static com.alvaza.utils.internal.MediaBinding.MediaBindingResult bindLayout(com.alvaza.models.MediaObject p0, com.alvaza.internal.editor.modal.MGroup p1, com.alvaza.internal.editor.modal.ImageObject p2, android.graphics.Rect p3, android.graphics.Rect p4) {
        return null;
    }
    public static void applyHdr(com.alvaza.internal.editor.modal.ImageObject p0, com.alvaza.internal.editor.modal.ImageObject p1, java.lang.Object p2) {
    }
}

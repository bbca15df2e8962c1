package com.alvaza.utils.internal;

public class MediaLoader {
    public static void load(android.content.Context p0, com.alvaza.internal.editor.modal.ImageObject p1, com.alvaza.models.MediaObject p2, boolean p3, android.graphics.Rect p4, android.graphics.Rect p5, boolean p6, boolean p7) {
    }
}

package com.alvaza.utils.internal;

public class WatermarkUtils {
    public static void applyWatermark(com.alvaza.models.Watermark p0, com.alvaza.BaseVirtual.Size p1, int p2, int p3, com.alvaza.internal.editor.modal.ImageObject p4) {
    }
}

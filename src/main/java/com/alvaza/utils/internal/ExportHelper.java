package com.alvaza.utils.internal;

public class ExportHelper {
    public static com.alvaza.models.MediaObject buildExportObject(float p0, float p1, int p2, boolean p3, java.util.List<com.alvaza.Music> p4, com.alvaza.models.WatermarkBuilder p5, com.alvaza.models.Trailer p6, java.util.List<com.alvaza.models.Scene> p7, int p8, java.util.List<com.alvaza.models.internal.CaptionItem> p9, java.util.List<com.alvaza.models.caption.CaptionLiteObject> p10, java.util.List<com.alvaza.models.DewatermarkObject> p11, java.util.List<com.alvaza.models.BlendEffectObject> p12, java.util.List<com.alvaza.internal.editor.modal.AnimationEffects> p13, java.util.List<com.alvaza.models.internal.EffectResource> p14, java.util.List<com.alvaza.models.internal.AEFragmentTimeLine> p15, java.util.List<com.alvaza.models.CustomDrawObject> p16, java.util.List<com.alvaza.models.internal.EffectResource> p17) {
        return null;
    }
}

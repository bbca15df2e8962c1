package com.alvaza.utils.internal;

public class ImageBuildUtils {
    public static java.util.List<com.alvaza.internal.editor.modal.BlendVisualM> buildBlendVisuals(java.util.List<com.alvaza.models.BlendEffectObject> p0, com.alvaza.BaseVirtual.Size p1) {
        return null;
    }
    public static void applyTrailer(com.alvaza.internal.editor.EditorCallback p0, com.alvaza.models.Trailer p1) {
    }
    public static java.util.List<com.alvaza.internal.editor.modal.AnimationEffects> toAnimationEffects(java.util.List<com.alvaza.models.internal.EffectResource> p0) {
        return null;
    }
    public static java.util.List<com.alvaza.internal.editor.modal.ClipData2> buildTextLayers(java.lang.Object p0, java.util.List<com.alvaza.internal.editor.modal.VisualM> p1) {
        return null;
    }
    public static float getDuration(java.lang.Object p0) {
        return 0;
    }
    public static void applyWatermark(com.alvaza.models.Watermark p0, com.alvaza.internal.editor.EnhanceVideoEditor p1, com.alvaza.BaseVirtual.Size p2, java.lang.Object p3) {
    }
}

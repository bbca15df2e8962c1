package com.alvaza.utils.internal;

import java.util.ArrayList;

/**
 * Helpers of VirtualVideo's builds. The clip templates, masked-subtitle blends and effect
 * animations are native renderer objects that no scene here carries: those lists come back empty.
 */
public class ClipUtils {
    public static java.util.List<com.alvaza.internal.editor.modal.T> getClipData(java.util.List<com.alvaza.models.Scene> p0, java.util.List<com.alvaza.internal.editor.modal.VisualM> p1) {
        return new ArrayList<>();
    }
    public static java.util.List<com.alvaza.internal.editor.modal.BlendVisualM> getBlendVisuals(java.util.List<com.alvaza.models.caption.CaptionLiteObject> p0, com.alvaza.BaseVirtual.Size p1) {
        return new ArrayList<>();
    }
    /** The scenes' durations added up, in seconds. */
    public static float getTotalDuration(java.util.List<com.alvaza.models.Scene> p0) {
        float total = 0;
        for (com.alvaza.models.Scene scene : p0) {
            total += scene.getDuration();
        }
        return total;
    }
    public static void setMusicFilter(java.util.List<com.alvaza.internal.editor.modal.VideoObject> p0, java.util.List<com.alvaza.internal.editor.modal.AudioObject> p1, java.lang.String p2, com.alvaza.models.MusicFilterType p3, float p4, com.alvaza.models.MusicFilterType.MusicReverbOption[] p5, com.alvaza.models.MusicFilterType.MusicReverbOption[] p6, float p7, java.lang.String p8) {
    }
    public static void applyWatermark(com.alvaza.models.Watermark p0, com.alvaza.internal.editor.EnhanceVideoEditor p1, com.alvaza.BaseVirtual.Size p2, java.util.List<com.alvaza.models.Scene> p3) {
    }
    public static void applyTrailer(com.alvaza.internal.editor.EditorCallback p0, com.alvaza.models.Trailer p1) {
    }
    public static java.util.List<com.alvaza.internal.editor.modal.AnimationEffects> convertEffects(java.util.List<com.alvaza.models.internal.EffectResource> p0) {
        return new ArrayList<>();
    }
}

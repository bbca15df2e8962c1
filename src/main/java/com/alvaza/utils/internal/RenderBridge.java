package com.alvaza.utils.internal;

public class RenderBridge {
    public RenderBridge() {
    }
    public RenderBridge(com.alvaza.internal.editor.EnhanceVideoEditor editor) {
    }
    public RenderBridge(com.alvaza.utils.internal.playback.PlaybackViewWrapper p0) {
    }
    public void updateFilters(java.lang.Object p0, java.util.List<com.alvaza.internal.editor.modal.VisualM> p1, java.util.List<com.alvaza.models.VisualFilterConfig> p2) {
    }
    public void setVisuals(java.util.List<com.alvaza.internal.editor.modal.VisualM> p0, java.util.List<com.alvaza.internal.editor.modal.AnimationEffects> p1, java.util.List<com.alvaza.internal.editor.modal.VisualM> p2, java.util.List<com.alvaza.internal.editor.modal.AnimationEffects> p3, com.alvaza.internal.editor.modal.CustomDrawM p4, java.util.List<com.alvaza.models.Particle> p5) {
    }
    public void setDoodles(java.util.List<com.alvaza.doodle.Doodle> p0, int p1, int p2) {
    }
    public boolean isPreview() {
        return false;
    }
    public void apply(boolean p0, int p1, boolean p2, java.util.List<com.alvaza.internal.editor.modal.VisualM> p3, java.util.List<com.alvaza.internal.editor.modal.VisualM> p4, java.lang.Object p5, java.util.List<com.alvaza.models.BlendEffectObject> p6, java.util.List<com.alvaza.models.VisualFilterConfig> p7, java.util.List<com.alvaza.internal.editor.modal.AnimationEffects> p8, java.util.List<com.alvaza.internal.editor.modal.BlendVisualM> p9, java.util.List<com.alvaza.internal.editor.modal.BlendVisualM> p10, java.util.List<com.alvaza.internal.editor.modal.VisualM> p11, java.util.List<com.alvaza.internal.editor.modal.ClipData2> p12, java.util.List<com.alvaza.internal.editor.modal.VisualM> p13) {
    }
    public void setAudioObjects(java.util.List<com.alvaza.internal.editor.modal.AudioObject> p0, java.util.List<com.alvaza.internal.editor.modal.AudioObject> p1) {
    }
    public int getDuration() {
        return 0;
    }
}

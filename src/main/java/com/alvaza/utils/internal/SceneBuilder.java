package com.alvaza.utils.internal;

public class SceneBuilder {
    public SceneBuilder() {
    }
    public SceneBuilder(com.alvaza.internal.editor.EnhanceVideoEditor editor) {
    }
    public SceneBuilder(com.alvaza.utils.internal.playback.PlaybackViewWrapper p0) {
    }
    public void refresh(java.util.List<com.alvaza.internal.editor.modal.VisualM> p0, java.util.List<com.alvaza.internal.editor.modal.M> p1, java.util.List<com.alvaza.models.VisualFilterConfig> p2) {
    }
    public void addVisuals(java.util.List<com.alvaza.internal.editor.modal.VisualM> p0, java.util.List<com.alvaza.internal.editor.modal.AnimationEffects> p1, java.util.List<com.alvaza.internal.editor.modal.VisualM> p2, java.util.List<com.alvaza.internal.editor.modal.AnimationEffects> p3, com.alvaza.internal.editor.modal.CustomDrawM p4, java.util.List<com.alvaza.models.Particle> p5) {
    }
    public void setDoodles(java.util.List<com.alvaza.doodle.Doodle> p0, int p1, int p2) {
    }
    public boolean isReady() {
        return false;
    }
    public void build(boolean p0, int p1, boolean p2, int p3, java.util.List<com.alvaza.internal.editor.modal.M> p4, java.util.List<com.alvaza.internal.editor.modal.VisualM> p5, java.util.List<com.alvaza.models.BlendEffectObject> p6, java.util.List<com.alvaza.models.VisualFilterConfig> p7, java.util.List<com.alvaza.internal.editor.modal.AudioObject> p8, java.util.List<com.alvaza.internal.editor.modal.VisualM> p9, java.util.List<com.alvaza.internal.editor.modal.BlendVisualM> p10, java.util.List<com.alvaza.internal.editor.modal.VisualM> p11, java.util.List<com.alvaza.internal.editor.modal.T> p12, java.util.List<com.alvaza.internal.editor.modal.VisualM> p13) {
    }
    public void addAudio(java.util.List<com.alvaza.internal.editor.modal.AudioObject> p0, java.util.List<com.alvaza.internal.editor.modal.AudioObject> p1) {
    }
    public int getCount() {
        return 0;
    }
}

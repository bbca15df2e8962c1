package com.alvaza.utils.internal;

public class VisualBuilder {
    public VisualBuilder() {
    }
    public VisualBuilder(android.content.Context p0, com.alvaza.BaseVirtual.Size p1, float p2, boolean p3, int p4, java.util.List<com.alvaza.internal.editor.modal.AudioObject> p5, com.alvaza.utils.internal.FragmentLoader p6, java.util.List<com.alvaza.models.internal.EffectResource> p7, com.alvaza.utils.internal.playback.VideoPlaybackManager p8) {
    }
    public java.util.List<com.alvaza.internal.editor.modal.VisualM> build(boolean p0, boolean p1) {
        return null;
    }
    public void collectVisuals(com.alvaza.models.Scene p0, int p1, boolean p2, boolean p3, int p4, java.util.List<com.alvaza.internal.editor.modal.VisualM> p5) {
    }
}

// Stand-in (not the real engine): BlendVisualM of the native renderer/codec/camera layer below com.alvaza; JNI can't load here.
package com.alvaza.internal.editor.modal;

/**
 * Every constructor and setter has an empty body, so nothing set on it is kept.
 */
public class BlendVisualM extends com.alvaza.internal.editor.modal.VisualM {
    public BlendVisualM() {
    }
    public BlendVisualM(java.lang.String p0, int p1, int p2, int p3, int p4) {
    }
    public BlendVisualM(java.lang.String p0, int p1, int p2, int p3) {
    }
    public BlendVisualM(java.lang.String p0, int p1, int p2, int p3, int p4, java.lang.Object p5) {
    }
    public BlendVisualM(int p0, int p1) {
    }
    public BlendVisualM(int p0, com.alvaza.internal.editor.modal.MGroup p1) {
    }
    public void setChromaColor(int p0) {
    }
    public void setSourceRange(int p0, int p1) {
    }
    public void setLoop(boolean p0) {
    }
    public void setMediaDuration(int p0) {
    }
    public void setTrimRange(int p0, int p1) {
    }
    public void setBlendMode(int p0) {
    }
    public void setOpacity(int p0) {
    }
    public void setFilter(java.lang.Object p0, com.alvaza.internal.editor.modal.VisualM.EffectParams p1) {
    }
}

// Stand-in (not the real engine): CustomDrawM of the native renderer/codec/camera layer below com.alvaza; JNI can't load here.
package com.alvaza.internal.editor.modal;

public class CustomDrawM extends com.alvaza.internal.editor.modal.VisualM {
    public CustomDrawM() {
    }
    public CustomDrawM(int p0) {
    }
    public void onDraw(com.alvaza.graphics.Canvas p0, int p1) {
    }
    public void applyFilters() {
    }
    public void onDraw(com.alvaza.graphics.Canvas p0, float p1) {
    }
    public void setTimelineRange(int p0, int p1) {
    }
    public void commit() {
    }
    public void draw(com.alvaza.graphics.Canvas p0, float p1) {
    }
    public int getDurationMs() {
        return 0;
    }
    public void addFilter(java.lang.Object p0, com.alvaza.internal.editor.modal.VisualM.EffectParams p1, boolean p2) {
    }
}

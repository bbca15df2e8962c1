package com.alvaza.internal.editor.modal;

public interface SizeAware {
    default void onSizeChanged(int p0, int p1, com.alvaza.internal.editor.EnhanceVideoEditor p2) {
    }
    default int getDuration() {
        return 0;
    }
    default void setViewport(int p0, int p1, com.alvaza.internal.editor.EnhanceVideoEditor p2) {
    }
    default void setCropRects(android.graphics.RectF p0, android.graphics.RectF p1) {
    }
    default void setAnimationType(com.alvaza.internal.editor.modal.VisualM.AnimationType p0) {
    }
    default void setAnimationType(com.alvaza.internal.editor.modal.VisualM.AnimationType p0, com.alvaza.internal.editor.modal.VisualM.Interpolator2 p1) {
    }
    default void setVisualList(java.util.List<com.alvaza.internal.editor.modal.VisualM.EffectParams> p0) {
    }
    default void unbind() {
    }
}

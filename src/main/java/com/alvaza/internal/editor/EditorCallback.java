package com.alvaza.internal.editor;

public interface EditorCallback {
    default void setFlag(boolean p0) {
    }
    default boolean addDataSource(com.alvaza.internal.editor.modal.M p0) {
        return false;
    }
    default void setExtraDrawListener(com.alvaza.internal.editor.EnhanceVideoEditor.ExtraDrawListener p0) {
    }
    default void setCombineMode(boolean p0) {
    }
    default void addVisual(com.alvaza.internal.editor.modal.VisualM p0) {
    }
    default void setExtraDrawEnabled(boolean p0) {
    }
    default void setMuted(boolean p0) {
    }
    default void setMaximumWH(int p0) {
    }
    default int addExtraFilter(com.alvaza.internal.editor.modal.ExtraFilter p0) {
        return 0;
    }
    default void setBackgroundColor(int p0) {
    }
    default void setBackground(android.graphics.drawable.Drawable p0) {
    }
    default void init() {
    }
    default boolean addMedia(com.alvaza.internal.editor.modal.Media p0) {
        return false;
    }
}

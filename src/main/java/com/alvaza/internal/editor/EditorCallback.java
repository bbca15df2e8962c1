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
    default void setExtraDrawListener(com.alvaza.utils.internal.playback.AbstractPlaybackManager p0) {
    }
    default void setExtraDrawEnabled(boolean p0) {
    }
    default void setMuted(boolean p0) {
    }
    default void setMaximumWH(int p0) {
    }
    default void configure(boolean p0, float p1, int p2, boolean p3, boolean p4) {
    }
    default int addExtraFilter(com.alvaza.internal.editor.modal.ExtraFilter p0) {
        return 0;
    }
    default boolean updateAudioObject(com.alvaza.internal.editor.modal.AudioObject p0, boolean p1) {
        return false;
    }
    default void setBackgroundColor(int p0) {
    }
    default void setBackground(android.graphics.drawable.Drawable p0) {
    }
    default void init() {
    }
    default void clearCache() {
    }
    default boolean addMedia(com.alvaza.internal.editor.modal.Media p0) {
        return false;
    }
}

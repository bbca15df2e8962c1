package com.alvaza.internal.editor;

public interface EditorCallback {
    default void setFlag(boolean p0) {
    }
    default boolean addDataSource(com.alvaza.internal.editor.modal.M p0) {
        return false;
    }
    default void setExtraDrawListener(com.alvaza.internal.editor.EnhanceVideoEditor.ExtraDrawListener p0) {
    }
    default void prepare() {
    }
    default void setCombineMode(boolean p0) {
    }
    default void setMaxOutputSize(int p0) {
    }
    default void setup(boolean p0, float p1, boolean p2, boolean p3, boolean p4, int p5) {
    }
    default void addVisual(com.alvaza.internal.editor.modal.VisualM p0) {
    }
    default void setExtraDrawListener(com.alvaza.utils.internal.playback.AbstractPlaybackManager p0) {
    }
    default void setExtraDrawEnabled(boolean p0) {
    }
    default void setMuted(boolean p0) {
    }
    default void addMedia(com.alvaza.internal.editor.modal.M p0) {
    }
    default void addAudioObject(com.alvaza.internal.editor.modal.AudioObject p0) {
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
    default boolean addMedia(com.alvaza.internal.editor.modal.Media p0) {
        return false;
    }
    default void setBackgroundColor(int p0) {
    }
    default void setBackground(android.graphics.drawable.Drawable p0) {
    }
    default java.lang.Object invoke(int p0, java.lang.Object p1) {
        return null;
    }
    default void init() {
    }
    default void clearCache() {
    }
    default void setViewportMax(int p0) {
    }
    default void configure(boolean p0, float p1, boolean p2, boolean p3, boolean p4, int p5) {
    }
    default void attachVisual(com.alvaza.internal.editor.modal.VisualM p0) {
    }
}

package com.alvaza.models;

public class CustomDrawObject {
    public com.alvaza.models.CustomDrawObject copy() {
        return this;
    }
    public float getTimelineFrom() {
        return 0;
    }
    public float getTimelineTo() {
        return 0;
    }
    public void fixMediaList(com.alvaza.BaseVirtual.Size p0) {
    }
    public java.util.List<com.alvaza.internal.editor.modal.VisualM> getMGroupList() {
        return null;
    }
    public java.util.List<com.alvaza.internal.editor.modal.AudioObject> getOriginalAudios() {
        return null;
    }
    public int getDuration() {
        return 0;
    }
    private com.alvaza.models.CanvasObject canvasObject;
    public com.alvaza.models.CanvasObject getCanvasObject() {
        return canvasObject;
    }
    public void bindCanvasObjectInternal(com.alvaza.models.CanvasObject canvas, com.alvaza.utils.internal.playback.VideoPlaybackManager manager) {
        canvasObject = canvas;
    }
    public void draw(com.alvaza.models.CanvasObject p0, float p1) {
    }
}

package com.alvaza.utils.internal;

public class SceneEditor {
    public SceneEditor() {
    }
    public SceneEditor(com.alvaza.utils.internal.playback.VideoPlaybackManager p0, com.alvaza.VirtualVideoView p1, java.util.List<com.alvaza.internal.editor.modal.VisualM> p2, java.lang.Object p3) {
    }
    public boolean removeScene(com.alvaza.models.Scene p0, boolean p1) {
        return false;
    }
    public boolean updateScene(com.alvaza.models.Scene p0, boolean p1) {
        return false;
    }
    public boolean addScene(com.alvaza.models.Scene p0, int p1, boolean p2) {
        return false;
    }
}

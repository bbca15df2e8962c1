package com.alvaza.recorder;

public class PreviewSettings {
    public void setPreviewUtil(com.alvaza.recorder.RecorderPreviewUtil p0) {
    }
    public boolean isFocusLocked() {
        return false;
    }
    public void clear() {
    }
    public boolean addMusic(com.alvaza.Music p0) {
        return false;
    }
    public boolean setMusic(com.alvaza.Music p0) {
        return false;
    }
    public void setAutoFocus(java.lang.Object p0) {
    }
}

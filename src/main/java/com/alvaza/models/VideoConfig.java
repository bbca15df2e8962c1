package com.alvaza.models;

public class VideoConfig {
    public static void checkEncoderProfile() {
    }
    public int getVideoWidth() {
        return 0;
    }
    public int getVideoHeight() {
        return 0;
    }
    public float getAspectRatio() {
        return 0;
    }
    public boolean isEnableHWEncoder() {
        return false;
    }
    public void enableHWEncoder(boolean p0) {
    }
    public void setVideoSize(int p0, int p1) {
    }
    public com.alvaza.internal.editor.modal.MediaConfig getVideoConfiguration() {
        return null;
    }
    public com.alvaza.internal.editor.modal.AudioConfig getAudioConfiguration() {
        return null;
    }
    public java.lang.String getVideoDescription() {
        return null;
    }
    public void setAudioEncodingParameters(int p0, int p1, int p2) {
    }
    public void setAspectRatio(int p0, float p1) {
    }
    public void setVideoEncodingBitRate(int p0) {
    }
    public void setVideoFrameRate(int p0) {
    }
}

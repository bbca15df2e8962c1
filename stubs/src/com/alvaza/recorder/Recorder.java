// Stand-in (not the real engine): Recorder of the native renderer/codec/camera layer below com.alvaza; JNI can't load here.
package com.alvaza.recorder;

public class Recorder {
    private final int captureMode;
    private int facingMode, videoMode, displayOrientation;
    public Recorder(int captureMode) {
        this.captureMode = captureMode;
    }
    public void setFacingMode(int mode) {
        facingMode = mode;
    }
    public void setVideoMode(int mode) {
        videoMode = mode;
    }
    public void setDisplayOrientation(int orientation) {
        displayOrientation = orientation;
    }
    public static void native_init() {
    }
    public static int apiIsRDEncyptVideo(java.lang.String p0) {
        return 0;
    }
    public static int apiRDVideoEncypt(java.lang.String p0) {
        return 0;
    }
    public void setRecordListener(com.alvaza.recorder.Recorder.RecordListener p0) {
    }
    public void setAudioMuted(boolean p0) {
    }
    public void setAudioRunning(boolean p0) {
    }
    public void startAudioCapture() throws RecorderException {
    }
    public boolean finishRecording(boolean p0) {
        return false;
    }
    public boolean isEncoding() {
        return false;
    }
    public boolean isBusy() {
        return false;
    }
    public boolean isReady() {
        return false;
    }
    public int getStatus() {
        return 0;
    }
    public void release() {
    }
    public int getErrorCode() {
        return 0;
    }
    public void uninitializeTransmit() {
    }
    public void attachRenderer(com.alvaza.internal.editor.SurfaceRenderer p0) {
    }
    public void attachEglContext(android.opengl.EGLContext p0) {
    }
    public void setPaused(boolean p0) {
    }
    /** The encoder starts only under the engine's licence, which the licence stand-in always refuses. */
    public void startRecording(java.lang.String path, java.lang.String extra, double speed) throws RecorderException {
        if (!RecorderController.isEditorLicensed()) {
            throw new RecorderException(-401, RecorderErrorInfo.getInfo(-401).message);
        }
    }
    public void setRotation(int p0) {
    }
    public void setAudioSilent(boolean p0) {
    }
    public int audioEncodeAndTransmit(short[] p0, int p1) {
        return 0;
    }
    public boolean isRotationLocked() {
        return false;
    }
    public static interface RecordListener {
        void onError(int p0, java.lang.String p1);
    }
}

// Stand-in (not the real engine): CameraSource of the native renderer/codec/camera layer below com.alvaza; JNI can't load here.
package com.alvaza.recorder;

public class CameraSource implements com.alvaza.recorder.api.IRecorderSourceCustom {
    public CameraSource() {
    }
    public CameraSource(com.alvaza.VirtualVideoView p0) {
    }
    public boolean isOpened() {
        return false;
    }
    public void recycle() {
    }
    public void release() {
    }
    public boolean isStarted() {
        return false;
    }
    public void startRecording(java.lang.String path, java.lang.String extra, double duration) throws RecorderException {
    }
}

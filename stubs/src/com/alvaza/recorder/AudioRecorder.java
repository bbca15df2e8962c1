// Stand-in (not the real engine): AudioRecorder of the native renderer/codec/camera layer below com.alvaza; JNI can't load here.
package com.alvaza.recorder;

public class AudioRecorder {
    public AudioRecorder() {
    }
    public AudioRecorder(java.lang.Object p0, com.alvaza.recorder.RecorderPreviewView p1) {
    }
    public void stop() {
    }
    public void start() {
    }
    public boolean isRunning() {
        return false;
    }
    public static interface AudioRecordListener {
        default void onAudioError() {
        }
        default void onMuteStateChanged(boolean p0) {
        }
        default void onAudioData(short[] p0, int p1) {
        }
        default boolean isRecording() {
            return false;
        }
    }
}

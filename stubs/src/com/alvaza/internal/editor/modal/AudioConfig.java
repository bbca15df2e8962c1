// Stand-in (not the real engine): AudioConfig of the native renderer/codec/camera layer below com.alvaza; JNI can't load here.
package com.alvaza.internal.editor.modal;

public class AudioConfig {
    public void initDefaults() {
    }
    public int[] getSampleInfo() {
        return null;
    }
    public boolean hasAudio() {
        return false;
    }
    public void setBufferSize(int p0) {
    }
    public void setSampleRate(int p0) {
    }
}

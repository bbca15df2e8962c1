// Stand-in (not the real engine): MediaConfig, the size/rotation/audio facts of a source as the native probe fills them in.
package com.alvaza.internal.editor.modal;

public class MediaConfig {
    /** Filled by the probe: width, height, rotation, has-audio flag. */
    private final int[] info = new int[8];
    private boolean keepAspect;
    private int flags;
    private int timeout;
    private int duration;

    public void setRotation(int rotation) {
        info[2] = rotation;
    }

    public int getRotation() {
        return info[2];
    }

    public void setHasAudio(boolean hasAudio) {
        info[3] = hasAudio ? 1 : 0;
    }

    public boolean hasAudio() {
        return info[3] != 0;
    }

    public void setSize(int width, int height) {
        info[0] = width;
        info[1] = height;
    }

    public int getWidth() {
        return info[0];
    }

    public int getHeight() {
        return info[1];
    }

    public int[] getInfo() {
        return info;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isPreserveAspect() {
        return keepAspect;
    }

    public void setKeepAspect(boolean keepAspect) {
        this.keepAspect = keepAspect;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}

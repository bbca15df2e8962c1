/*
 * Holds the recorded size, camera preview size, bitrate, frame rate, key frame interval and facing
 * as mutable fields, filled with defaults on construction. getState flattens them into eight ints
 * that the array constructor reads back in the same order, so both must change together. The
 * preview pair is set by setResolution, and the recorded pair by setSize or setRecordSize.
 */
package com.alvaza.recorder.modal;

/**
 * Video encoding settings of a recording: the camera resolution, the recorded size, bitrate, frame
 * rate, key frame interval and the camera facing.
 */
public class VideoConfiguration {
    private int width, height;
    private int previewWidth, previewHeight;
    private int bitrate;
    private int frameRate;
    private int keyFrameTime;
    private boolean front;

    public VideoConfiguration() {
        // The non-pad defaults make both the preview and recorded sizes 1280x720.
        applyDefaults(false);
    }

    /** Rebuilds a configuration from {@link #getState()}. */
    public VideoConfiguration(int[] state) {
        this();
        // A null or shorter array keeps the defaults. front is stored as 1 or 0, and any nonzero
        // value reads back as true.
        if (state != null && state.length >= 8) {
            width = state[0];
            height = state[1];
            previewWidth = state[2];
            previewHeight = state[3];
            bitrate = state[4];
            frameRate = state[5];
            keyFrameTime = state[6];
            front = state[7] != 0;
        }
    }

    /** 720p at 30 fps and 4 Mbit/s, a key frame each second; a pad records 4:3 (960x720). */
    public void applyDefaults(boolean isPad) {
        // front is not reset here and keeps its current value.
        if (isPad) {
            setResolution(960, 720);
        } else {
            setResolution(1280, 720);
        }
        // This copies the preview size just set, so it must follow setResolution. With the
        // defaults, the recorded size equals the preview size.
        setRecordSize(previewWidth, previewHeight);
        // 4000 * 1000 gives 4,000,000 bits per second.
        bitrate = 4000 * 1000;
        frameRate = 30;
        keyFrameTime = 1;
    }

    public int getKeyFrameTime() {
        return keyFrameTime;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setKeyFrameTime(int keyFrameTime) {
        this.keyFrameTime = keyFrameTime;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    /** The recorded (output) size. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Same as setSize.
     */
    public void setRecordSize(int width, int height) {
        setSize(width, height);
    }

    /** The camera preview resolution. */
    public void setResolution(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public void setFront(boolean front) {
        this.front = front;
    }

    public boolean isFront() {
        return front;
    }

    public int[] getState() {
        return new int[]{width, height, previewWidth, previewHeight, bitrate, frameRate, keyFrameTime, front ? 1 : 0};
    }
}

/*
 * Holds four mutable audio values that start at their defaults, and can flatten them into an int
 * array and rebuild from one. The order in getState must match the order the array constructor
 * reads, so the two change together. The setters don't check their values.
 */
package com.alvaza.recorder.modal;

/**
 * Audio encoding settings of a recording.
 */
public class AudioConfiguration {
    private int channelCount = 1;
    private int sampleRate = 44100;
    /**
     * 64 * 1024 gives 65536 bits per second.
     */
    private int bitrate = 64 * 1024;
    private int sampleBits = 16;

    public AudioConfiguration() {
    }

    /** Rebuilds a configuration from {@link #getState()}. */
    public AudioConfiguration(int[] state) {
        // Calling this() first means a null or short array leaves every default in place.
        this();
        // Elements past the fourth are ignored.
        if (state != null && state.length >= 4) {
            channelCount = state[0];
            sampleRate = state[1];
            bitrate = state[2];
            sampleBits = state[3];
        }
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setSampleBits(int sampleBits) {
        this.sampleBits = sampleBits;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getSampleBits() {
        return sampleBits;
    }

    /** Mono, 44.1 kHz, 16 bit, 64 kbit/s. */
    public void applyDefaults() {
        channelCount = 1;
        sampleRate = 44100;
        sampleBits = 16;
        bitrate = 64 * 1024;
    }

    public int[] getState() {
        return new int[]{channelCount, sampleRate, bitrate, sampleBits};
    }
}

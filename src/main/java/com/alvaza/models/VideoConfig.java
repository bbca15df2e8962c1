/*
 * Holds export settings with defaults (4 Mbps, 30 fps, hardware codecs on, quality 100, stereo
 * 44.1 kHz audio at 128 kbps) and turns them into encoder configs and a description string. The
 * H.264 profile is static, shared by every instance, and changes only when checkEncoderProfile
 * runs, so calling it before getVideoDescription lets the description carry the device's profile
 * rather than Baseline.
 */
package com.alvaza.models;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import com.alvaza.internal.editor.modal.AudioConfig;
import com.alvaza.internal.editor.modal.MediaConfig;

/**
 * Export settings: output size or aspect, bitrate, frame rate, codecs, background colour and the
 * quality of still (WebP) output; also filled by media probes (size).
 */
public class VideoConfig {
    private int width, height;
    private float aspectRatio;
    private int bitrate = 4000 * 1000;
    private int frameRate = 30;
    private boolean hwEncoder = true;
    private boolean hwDecoder = true;
    private int backgroundColor;
    private int exportQuality = 100;
    private int audioChannels = 2, audioSampleRate = 44100, audioBitrate = 128 * 1000;
    private static int encoderProfile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;

    /** Keeps the highest H.264 profile, up to High, that one of the device's encoders has. */
    public static void checkEncoderProfile() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            // Decoders yield an empty array, so only encoders' types are checked.
            for (String type : info.isEncoder() ? info.getSupportedTypes() : new String[0]) {
                if (!MediaFormat.MIMETYPE_VIDEO_AVC.equalsIgnoreCase(type)) {
                    continue;
                }
                for (MediaCodecInfo.CodecProfileLevel level : info.getCapabilitiesForType(type).profileLevels) {
                    // Profiles above High are skipped, and Math.max means the stored profile only
                    // rises, never back toward Baseline.
                    if (level.profile <= MediaCodecInfo.CodecProfileLevel.AVCProfileHigh) {
                        encoderProfile = Math.max(encoderProfile, level.profile);
                    }
                }
            }
        }
    }

    public int getVideoWidth() {
        return width;
    }

    public int getVideoHeight() {
        return height;
    }

    /** Width over height; 0 while neither a size nor an aspect is set. */
    public float getAspectRatio() {
        if (aspectRatio > 0) {
            return aspectRatio;
        }
        // An explicit aspect wins; otherwise 1920x1080 gives about 1.778, and a zero height gives
        // 0 instead of dividing by zero.
        return height > 0 ? width * 1.0f / height : 0;
    }

    public boolean isEnableHWEncoder() {
        return hwEncoder;
    }

    public void enableHWEncoder(boolean enable) {
        hwEncoder = enable;
    }

    public boolean isEnableHWDecoder() {
        return hwDecoder;
    }

    public void enableHWDecoder(boolean enable) {
        hwDecoder = enable;
    }

    public void setVideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Sets the aspect and a size whose shorter side is smallestSide (even numbers). */
    public void setAspectRatio(int smallestSide, float aspect) {
        // The aspect is stored even when the guard below rejects the input, so a positive aspect
        // with a bad side still sets the ratio but leaves the size as it was.
        aspectRatio = aspect;
        if (aspect <= 0 || smallestSide <= 0) {
            return;
        }
        // Example: side 720 with aspect 1.5 gives 1080x720; with aspect 0.5 it gives 720x1440.
        if (aspect >= 1) {
            setVideoSize(even(smallestSide * aspect), even(smallestSide));
        } else {
            setVideoSize(even(smallestSide), even(smallestSide / aspect));
        }
    }

    private static int even(float v) {
        // Rounds to the nearest even number: 1079.4 gives round(539.7) = 540, times 2 is 1080.
        return Math.round(v / 2) * 2;
    }

    public void setVideoEncodingBitRate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getVideoEncodingBitRate() {
        return bitrate;
    }

    public void setVideoFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getVideoFrameRate() {
        return frameRate;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /** 0..100, for still output. */
    public void setExportQuality(int quality) {
        // Clamps the value, so 150 becomes 100 and -5 becomes 0.
        exportQuality = Math.max(0, Math.min(100, quality));
    }

    public int getExportQuality() {
        return exportQuality;
    }

    public void setAudioEncodingParameters(int channels, int sampleRate, int bitrate) {
        audioChannels = channels;
        audioSampleRate = sampleRate;
        audioBitrate = bitrate;
    }

    /** The video part as the encoder takes it. */
    public MediaConfig getVideoConfiguration() {
        MediaConfig config = new MediaConfig();
        config.setSize(width, height);
        return config;
    }

    public AudioConfig getAudioConfiguration() {
        AudioConfig config = new AudioConfig();
        config.setSampleRate(audioSampleRate);
        return config;
    }

    public String getVideoDescription() {
        // Packs bitrate, fps, audio channels x sample rate @ audio bitrate and the static profile
        // into one semicolon-separated string, such as bitrate=4000000;fps=30;audio=2x44100@128000
        // followed by the profile number.
        return "bitrate=" + bitrate + ";fps=" + frameRate + ";audio=" + audioChannels + "x" + audioSampleRate + "@" + audioBitrate + ";profile=" + encoderProfile;
    }
}

/*
 * Holds the settings of one music track as plain fields that callers fill through setters before
 * the track goes to the audio layer. VirtualAudio.addMusic reads the path, trim and timeline
 * ranges, volume and speed from it, and stores the audio object it builds back through
 * setAudioObject. The defaults give a full-volume track at normal speed and pitch with the normal
 * filter. copy gives a separate track for editing, with its own lists.
 */
package com.alvaza;

import com.alvaza.models.MusicFilterType;
import com.alvaza.models.SpeedCurvePoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A music track of a composition: its file, trim and timeline ranges (seconds), volume (0..100),
 * speed, fades, noise suppression, repeat and sound filter.
 */
public class Music {
    private String musicPath;
    private float trimStart, trimEnd;
    private float timelineStart, timelineEnd;
    /**
     * Full volume unless setMixFactor changes it; addMusic hands this straight to the audio
     * object's mix level.
     */
    private int mixFactor = 100;
    /**
     * Starts empty and is replaced only in copy, so getMixFactorPoints never returns null.
     */
    private List<MixFactorPoint> mixFactorPoints = new ArrayList<>();
    private float mSpeed = 1f;
    private boolean speedHoldPitch;
    /**
     * Nothing in this class assigns it except copy, so it is null on a new track and callers must
     * check for null.
     */
    private List<SpeedCurvePoint> speedCurvePoints;
    private float fadeInTime, fadeOutTime;
    private int channelSelected;
    private int channelPlacement;
    private int musicNsLevel;
    private boolean enableRepeat;
    private float pitch = 1f;
    private float wetDry;
    private MusicFilterType.MusicReverbOption[] echoParam;
    private MusicFilterType.MusicReverbOption[] reverbParam;
    private float apulsatorDB;
    private int[] sampleEQ;
    private float[] gainEQ;
    /**
     * Set by VirtualAudio.addMusic to the AudioObject it builds; typed as Object here.
     */
    private Object audioObject;

    public Music() {
    }
    public Music(String musicPath) {
        this.musicPath = musicPath;
    }
    private String ffmpegFilter;
    /** Extra audio filter arguments for the music track (the reverb's extra args). */
    public void setFFmpegFilter(String filter) {
        ffmpegFilter = filter;
    }
    /** The engine's audio object built for this track. */
    public void setAudioObject(Object audioObject) {
        this.audioObject = audioObject;
    }
    private com.alvaza.models.MusicFilterType musicFilter = com.alvaza.models.MusicFilterType.MUSIC_FILTER_NORMAL;
    /** A filter with its wet/dry mix and echo taps. */
    public void setMusicFilter(com.alvaza.models.MusicFilterType type, float wetDry, com.alvaza.models.MusicFilterType.MusicReverbOption[] options, float offset) {
        setMusicFilter(type);
        this.wetDry = wetDry;
        // Keeps the caller's array itself, so later changes to that array show through.
        echoParam = options;
    }
    public void setApulsatorDB(MusicFilterType.MusicReverbOption[] reverbOptions) {
        reverbParam = reverbOptions;
    }
    /**
     * Seconds into the source file. addMusic trims only when end is above start, so
     * setTimeRange(0, 0) or an inverted range plays the whole file.
     */
    public void setTimeRange(float start, float end) {
        trimStart = start;
        trimEnd = end;
    }
    /**
     * Seconds on the composition timeline; as with the trim, addMusic ignores the range unless end
     * is above start.
     */
    public void setTimelineRange(float start, float end) {
        timelineStart = start;
        timelineEnd = end;
    }
    public void setMixFactor(int mixFactor) {
        this.mixFactor = mixFactor;
    }
    public void setSpeed(float speed) {
        // Zero, negative and NaN speeds fall back to 1: setSpeed(0) and setSpeed(-2) both store 1,
        // while setSpeed(1.5) stores 1.5.
        mSpeed = speed > 0 ? speed : 1f;
    }
    public void setSpeed(float speed, boolean holdPitch) {
        // Goes through the one-argument setter so a bad speed still falls back to 1; the
        // hold-pitch flag is stored either way.
        setSpeed(speed);
        speedHoldPitch = holdPitch;
    }
    /** The filter and the pitch it plays at; a null type is the normal sound. */
    public void setMusicFilter(com.alvaza.models.MusicFilterType type, float pitch) {
        setMusicFilter(type);
        this.pitch = pitch;
    }
    public void setMusicFilter(MusicFilterType type) {
        // Null maps to the normal filter, so getMusicFilter never returns null.
        musicFilter = type == null ? MusicFilterType.MUSIC_FILTER_NORMAL : type;
    }
    public void setFadeInOut(float fadeIn, float fadeOut) {
        fadeInTime = fadeIn;
        fadeOutTime = fadeOut;
    }
    public void setMusicNsLevel(int level) {
        musicNsLevel = level;
    }
    /**
     * Reads the same field as isRepeatEnabled.
     */
    public boolean isEnableRepeat() {
        return enableRepeat;
    }
    public void setEnableRepeat(boolean repeat) {
        enableRepeat = repeat;
    }
    public java.lang.String getMusicPath() {
        return musicPath;
    }
    public float getTrimStart() {
        return trimStart;
    }
    public float getTrimEnd() {
        return trimEnd;
    }
    public float getTimelineStart() {
        return timelineStart;
    }
    public float getTimelineEnd() {
        return timelineEnd;
    }
    public int getMixFactor() {
        return mixFactor;
    }
    public java.util.List<com.alvaza.Music.MixFactorPoint> getMixFactorPoints() {
        // The live list, not a copy: adding points here changes this track.
        return mixFactorPoints;
    }
    public float getSpeed() {
        return mSpeed;
    }
    public boolean getSpeedHoldPitch() {
        return speedHoldPitch;
    }
    public List<SpeedCurvePoint> getSpeedCurvePoints() {
        return speedCurvePoints;
    }
    public float getFadeInTime() {
        return fadeInTime;
    }
    public float getFadeOutTime() {
        return fadeOutTime;
    }
    public int getChannelSelected() {
        return channelSelected;
    }
    public int getChannelPlacement() {
        return channelPlacement;
    }
    public int getMusicNsLevel() {
        return musicNsLevel;
    }
    public boolean isRepeatEnabled() {
        return enableRepeat;
    }
    public com.alvaza.models.MusicFilterType getMusicFilter() {
        return musicFilter;
    }
    public float getPitch() {
        return pitch;
    }
    public com.alvaza.models.MusicFilterType.MusicReverbOption[] getEchoParam() {
        return echoParam;
    }
    public com.alvaza.models.MusicFilterType.MusicReverbOption[] getReverbParam() {
        return reverbParam;
    }
    public float getApulsatorDB() {
        return apulsatorDB;
    }
    public int[] getSampleEQ() {
        return sampleEQ;
    }
    public float[] getGainEQ() {
        return gainEQ;
    }
    public java.lang.String getFFmpegFilter() {
        return ffmpegFilter;
    }

    /** A copy with its own lists; the engine's audio object is not carried over. */
    public Music copy() {
        // The constructor sets only the path and every other field is copied by hand, so a new
        // field must be added here too or copies lose it.
        Music copy = new Music(musicPath);
        copy.trimStart = trimStart;
        copy.trimEnd = trimEnd;
        copy.timelineStart = timelineStart;
        copy.timelineEnd = timelineEnd;
        copy.mixFactor = mixFactor;
        // A new list, but it holds the same MixFactorPoint objects, whose fields are public, so
        // editing a point changes both tracks.
        copy.mixFactorPoints = new ArrayList<>(mixFactorPoints);
        copy.mSpeed = mSpeed;
        copy.speedHoldPitch = speedHoldPitch;
        copy.speedCurvePoints = speedCurvePoints == null ? null : new ArrayList<>(speedCurvePoints);
        copy.fadeInTime = fadeInTime;
        copy.fadeOutTime = fadeOutTime;
        copy.channelSelected = channelSelected;
        copy.channelPlacement = channelPlacement;
        copy.musicNsLevel = musicNsLevel;
        copy.enableRepeat = enableRepeat;
        copy.musicFilter = musicFilter;
        copy.wetDry = wetDry;
        copy.pitch = pitch;
        // The echo, reverb and EQ arrays are shared with the original, not cloned.
        copy.echoParam = echoParam;
        copy.reverbParam = reverbParam;
        copy.apulsatorDB = apulsatorDB;
        copy.sampleEQ = sampleEQ;
        copy.gainEQ = gainEQ;
        copy.ffmpegFilter = ffmpegFilter;
        return copy;
    }

    /**
     * A plain pair of public fields with no checks; a track keeps a list of them in
     * mixFactorPoints.
     */
    public static class MixFactorPoint {
        public int time;
        public float factor;
    }
}

package com.alvaza;

public class Music {
    public Music() {
    }
    public Music(java.lang.String p0) {
    }
    private float mSpeed;
    private String ffmpegFilter;
    /** Extra audio filter arguments for the music track (the reverb's extra args). */
    public void setFFmpegFilter(String filter) {
        ffmpegFilter = filter;
    }
    public void setAudioObject(java.lang.Object p0) {
    }
    private com.alvaza.models.MusicFilterType musicFilter = com.alvaza.models.MusicFilterType.MUSIC_FILTER_NORMAL;
    public void setMusicFilter(com.alvaza.models.MusicFilterType type, float wetDry, com.alvaza.models.MusicFilterType.MusicReverbOption[] options, float offset) {
        musicFilter = type;
    }
    public void setApulsatorDB(com.alvaza.models.MusicFilterType.MusicReverbOption[] p0) {
    }
    public void setTimeRange(float p0, float p1) {
    }
    public void setTimelineRange(float p0, float p1) {
    }
    public void setMixFactor(int p0) {
    }
    public void setSpeed(float p0) {
        mSpeed = p0;
    }
    public void setMusicFilter(com.alvaza.models.MusicFilterType type, float wetDry) {
        musicFilter = type;
    }
    public java.lang.String getMusicPath() {
        return null;
    }
    public float getTrimStart() {
        return 0;
    }
    public float getTrimEnd() {
        return 0;
    }
    public float getTimelineStart() {
        return 0;
    }
    public float getTimelineEnd() {
        return 0;
    }
    public java.lang.Object getMixFactor() {
        return null;
    }
    public java.util.List<com.alvaza.Music.MixFactorPoint> getMixFactorPoints() {
        return null;
    }
    public float getSpeed() {
        return mSpeed;
    }
    public boolean getSpeedHoldPitch() {
        return false;
    }
    public java.lang.Object getSpeedCurvePoints() {
        return null;
    }
    public float getFadeInTime() {
        return 0;
    }
    public float getFadeOutTime() {
        return 0;
    }
    public java.lang.Object getChannelSelected() {
        return null;
    }
    public int getChannelPlacement() {
        return 0;
    }
    public int getMusicNsLevel() {
        return 0;
    }
    public java.lang.Object isRepeatEnabled() {
        return null;
    }
    public com.alvaza.models.MusicFilterType getMusicFilter() {
        return musicFilter;
    }
    public float getPitch() {
        return 0;
    }
    public com.alvaza.models.MusicFilterType.MusicReverbOption[] getEchoParam() {
        return null;
    }
    public com.alvaza.models.MusicFilterType.MusicReverbOption[] getReverbParam() {
        return null;
    }
    public float getApulsatorDB() {
        return 0;
    }
    public int[] getSampleEQ() {
        return null;
    }
    public float[] getGainEQ() {
        return null;
    }
    public java.lang.String getFFmpegFilter() {
        return ffmpegFilter;
    }
    public static class MixFactorPoint {
        public int time;
        public float factor;
    }
}

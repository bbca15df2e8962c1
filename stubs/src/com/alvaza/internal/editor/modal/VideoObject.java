// Stand-in (not the real engine): VideoObject of the native renderer/codec/camera layer below com.alvaza; JNI can't load here.
package com.alvaza.internal.editor.modal;

public class VideoObject extends com.alvaza.internal.editor.modal.ImageObject {
    public VideoObject() {
    }
    public VideoObject(java.lang.String path, int duration, int width, int height, boolean hasAudio) {
        super(path, duration, width, height);
    }
    private int mAlpha;
    public int getRangeEnd() {
        return 0;
    }
    public int getRangeStart() {
        return 0;
    }
    public int getPlayEnd() {
        return 0;
    }
    public int getPlayStart() {
        return 0;
    }
    public void setSlowSeek(boolean p0) {
    }
    public void setMixMode(int p0) {
    }
    public void setAudioMode(int p0) {
    }
    public long getTimestamp() {
        return 0;
    }
    public int getEndTimeMs() {
        return 0;
    }
    public int getStartTimeMs() {
        return 0;
    }
    public int getOriginalDuration() {
        return 0;
    }
    public int getCurrentDuration() {
        return 0;
    }
    public void setLooping(boolean p0) {
    }
    public void setMixType(int p0) {
    }
    public java.lang.String getPath() {
        return null;
    }
    public void setAlpha(int alpha) {
        mAlpha = alpha;
    }
    public int getAlpha() {
        return mAlpha;
    }
    public void setForceSWDecoder(boolean p0) {
    }
    public void setAudioLinked(boolean p0) {
    }
    public void setMuted(java.lang.Object p0) {
    }
    public void setMixFactor(java.lang.Object p0) {
    }
    public void setTimelineRange(java.lang.Object p0, java.lang.Object p1) {
    }
    public void setAudioMute(java.lang.Object p0) {
    }
    public void setSpeed(java.lang.Object p0, java.lang.Object p1) {
    }
    public void setSpeedCurvePoints(java.lang.Object p0) {
    }
    public void setMute(java.lang.Object p0) {
    }
    public void setSpeedCurve(java.lang.Object p0) {
    }
    public void setFilter(java.lang.Object p0, com.alvaza.internal.editor.modal.AudioObject.AudioSettings p1) {
    }
    public static class ClipPoint implements android.os.Parcelable {
        public android.graphics.RectF rect;
        public int time;
        public ClipPoint() {
        }
        public ClipPoint(android.graphics.RectF rect, int time) {
            this.rect = rect;
            this.time = time;
        }
        public int describeContents() {
            return 0;
        }
        public void writeToParcel(android.os.Parcel dest, int flags) {
            dest.writeParcelable(rect, flags);
            dest.writeInt(time);
        }
        public static final Creator<ClipPoint> CREATOR = new Creator<ClipPoint>() {
            public ClipPoint createFromParcel(android.os.Parcel in) {
                return new ClipPoint(in.readParcelable(android.graphics.RectF.class.getClassLoader()), in.readInt());
            }
            public ClipPoint[] newArray(int size) {
                return new ClipPoint[size];
            }
        };
    }
}

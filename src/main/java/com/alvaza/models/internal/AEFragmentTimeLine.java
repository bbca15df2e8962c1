/*
 * Places one template fragment on a timeline: a start time, a trim window kept both in seconds and
 * as fractions of the source duration, and a CompositionPlayer that draws its frames. The
 * constructor clamps the trim and derives the duration through setTrimProgress and then
 * updateTime. createPlayer must run before draw, seek or setPlayerFlag do anything, and before
 * syncPlayer, which uses the player unchecked. draw turns the incoming time into a source
 * progress: linearly inside the trim window, by wrapping for an endless fragment, or through
 * computeFlexibleProgress when a FlexibleTimeParam is set.
 */
package com.alvaza.models.internal;

import android.content.Context;

import com.alvaza.graphics.BitmapEx;
import com.alvaza.graphics.Canvas;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.utils.internal.TimePoint;

import e.b.a.CompositionPlayer;

import java.util.ArrayList;
import java.util.List;

public class AEFragmentTimeLine implements FragmentTimeLine {
    public final AEFragmentInfoImpl info;
    public final boolean enabled;
    /**
     * transient, like player, so default Java serialization skips it; both hold runtime objects
     * rather than settings.
     */
    private transient List<MGroup> groups;
    private List<TimePoint> startPoints;
    private List<TimePoint> endPoints;
    private List<AudioObject> audioObjects;
    private transient CompositionPlayer player;
    private String tag = "AEFragTimeLineInfo";
    /**
     * Timeline position in seconds; getEndTime adds duration to it.
     */
    private float startTime;
    /**
     * Seconds shown on the timeline, set by setTrimProgress from the trim fractions and then by
     * updateTime. It is a placeholder of 1 when the fragment is endless.
     */
    private float duration;
    private boolean active;
    /**
     * True when updateTime received a NaN or infinite end time; draw then takes time as seconds
     * and wraps it.
     */
    private boolean endless;
    /** Set on the fragment that starts at 0: only it is cut to the part its media fill. */
    public boolean firstScene;
    private boolean audioRequired;
    private float trimStart;
    private float trimEnd;
    /*裁剪开始位置的进度*/
    private float trimStartProgress = 0f;
    /*裁剪结束位置的进度*/
    private float trimEndProgress = 1f;
    /*实际裁剪所占进度*/
    private float actualDurationProgress = 1f;

    private AEFragmentInfo.FlexibleTimeParam flexibleTimeParam;

    /**
     * Offscreen frame kept from the last render-type-1 draw, recycled when it is replaced and in
     * release.
     */
    private BitmapEx lastFrame = null;

    public AEFragmentTimeLine(AEFragmentInfoImpl info, float startTime, float trimStart, float trimEnd, boolean enabled) {
        this(info, startTime, trimStart, trimEnd, null, enabled);
    }

    public List<TimePoint> getStartPoints() {
        return startPoints;
    }

    public List<AudioObject> getAudioObjects() {
        return audioObjects;
    }

    @Override
    public float getDuration() {
        return duration;
    }

    public List<TimePoint> getEndPoints() {
        return endPoints;
    }

    public float getTrimStart() {
        return trimStart;
    }

    public CompositionPlayer getPlayer() {
        return player;
    }

    public float getSourceDuration() {
        return info.getDuration();
    }

    /**
     * Clears per-use state but keeps the player, the time points and the trim; release is the full
     * teardown.
     */
    public void reset() {
        groups.clear();
        audioObjects.clear();
        active = false;
        audioRequired = false;
    }

    public void setFirst(boolean first) {
        firstScene = first;
    }

    /** Layers shown more than once at a time need their videos' sound as tracks of their own. */
    public void setAudioRequired(boolean required) {
        audioRequired = required;
    }

    /**
     * Muted unless setAudioRequired(true) has been called since the last reset.
     */
    public boolean isAudioMuted() {
        return !audioRequired;
    }

    public void stopPlayer() {
        if (player != null) {
            player.stop();
        }
    }

    public List<MGroup> getGroups() {
        return groups;
    }

    public AEFragmentInfo getAEFragmentInfo() {
        return info;
    }

    @Override
    public float getEndTime() {
        // For example, a start time of 3 and a duration of 4 give an end time of 7.
        return startTime + getDuration();
    }

    @Override
    public float getStartTime() {
        return startTime;
    }

    /**
     * Besides freeing the frame and the player, it resets the trim to the whole source through
     * setTrimProgress(0, 1), so duration becomes the full source duration again.
     */
    public void release() {
        if (lastFrame != null && !lastFrame.isRecycled()) {
            lastFrame.recycle();
        }
        lastFrame = null;
        groups.clear();
        startPoints.clear();
        endPoints.clear();
        setTrimProgress(0, 1f);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public boolean isActive() {
        return active;
    }

    public AEFragmentInfoImpl getInfo() {
        return info;
    }

    public float getTrimEnd() {
        return trimEnd;
    }

    public void syncPlayer() {
        // Needs a player from createPlayer; it hands over the current start and end point lists
        // together with the fragment info.
        player.setTimePoints(startPoints, endPoints, info);
    }

    @Override
    public String toString() {
        return tag + "{" +
                "hash=" + hashCode() +
                ", mStartTime=" + startTime +
                ", mTrimStartProgress=" + trimStartProgress +
                ", mTrimEndProgress=" + trimEndProgress +
                ", mActualDurationProgress=" + actualDurationProgress +
                ", mDuration=" + duration +
                '}';
    }

    /**
     * A trimEnd above 0 turns on trimming. Both bounds are clamped to 0 through the source
     * duration, so with a 10 s source, trimStart 2 and trimEnd 6 give progress 0.2 to 0.6 and a
     * duration of 4. Otherwise the whole source is used. updateTime then receives startTime +
     * duration as a finite end, so it keeps that duration and leaves the fragment non-endless.
     */
    public AEFragmentTimeLine(AEFragmentInfoImpl info, float startTime, float trimStart, float trimEnd, AEFragmentInfo.FlexibleTimeParam timeParam, boolean enabled) {
        this.enabled = enabled;
        this.info = info;
        this.startTime = startTime;
        groups = new ArrayList<MGroup>();
        startPoints = new ArrayList<TimePoint>();
        endPoints = new ArrayList<TimePoint>();
        audioObjects = new ArrayList<AudioObject>();
        if (trimEnd > 0) {
            trimStart = Math.max(0, Math.min(trimStart, getSourceDuration()));
            trimEnd = Math.max(0, Math.min(trimEnd, getSourceDuration()));
            this.trimStart = trimStart;
            this.trimEnd = trimEnd;
            setTrimProgress(trimStart / getSourceDuration(), trimEnd / getSourceDuration());
        } else {
            duration = getSourceDuration();
            this.trimStart = 0;
            this.trimEnd = duration;
            setTrimProgress(0, 1f);
        }
        updateTime(this.startTime, this.duration + this.startTime, timeParam);
    }

    public void addGroup(MGroup group) {
        groups.add(group);
    }

    public void setPlayerFlag(boolean b) {
        if (player != null)
            player.setFlag(b);
    }

    public void addAudioObject(AudioObject obj) {
        audioObjects.add(obj);
    }

    public void setActive(boolean active) {
        this.active = active;
    }


    /**
     * A NaN or negative start keeps the previous start time. A finite end above 0 sets duration to
     * end minus start. An end of 0 or less uses the full source duration, and a NaN or infinite
     * end marks the fragment endless.
     */
    protected void updateTime(float startTime, float endTime, AEFragmentInfo.FlexibleTimeParam timeParam) {
        this.flexibleTimeParam = timeParam;
        if (!Float.isNaN(startTime) && startTime >= 0) {
            this.startTime = startTime;
        }
        if (Float.isNaN(endTime) || Float.isInfinite(endTime)) {
            duration = 1;
            endless = true;
        } else {
            endless = false;
            if (endTime > 0) {
                this.duration = endTime - this.startTime;
            } else {
                this.duration = getSourceDuration();
            }
        }
    }

    /**
     * In the endless case time is in seconds. Otherwise time is a fraction of this fragment's
     * duration; the flexible branch multiplies it back to seconds.
     */
    @Override
    public void draw(Canvas canvas, float time) {
        if (player != null) {
            float progress = 0;
            if (endless) {
                if (flexibleTimeParam != null) {
                    progress = computeFlexibleProgress(flexibleTimeParam, getSourceDuration(), Float.POSITIVE_INFINITY, time);
                } else {
                    final float sd = getSourceDuration();
                    // Wraps the time into one source pass: with a 4 s source, time 9 gives 1 / 4 =
                    // 0.25.
                    progress = (time % sd) / sd;
                }
            } else {
                if (flexibleTimeParam != null) {
                    progress = computeFlexibleProgress(flexibleTimeParam, getSourceDuration(), getDuration(), time * getDuration());
                } else {
                    // Maps the fraction into the trim window and caps it at the trim end. With a
                    // window of 0.2 to 0.6, time 0.5 gives 0.4, and time 1.2 gives 0.68, capped to
                    // 0.6.
                    progress = Math.min(trimStartProgress + time * actualDurationProgress, trimEndProgress);
                }
            }
            player.setProgress(progress);
            // Render type 1 draws the player into a new ARGB bitmap the size of the canvas and
            // copies that onto the canvas. The bitmap is then kept as lastFrame, and the previous
            // lastFrame is recycled.
            if (info.getRenderType() == 1) {
                BitmapEx mixedBitmap = BitmapEx.createBitmap(canvas.getWidth(), canvas.getHeight(), BitmapEx.Config.ARGB_8888);
                Canvas mixedCanvas = new Canvas(mixedBitmap);
                player.draw(mixedCanvas);
                canvas.drawBitmap(mixedBitmap, 0, 0, null);
                if (lastFrame != null && !lastFrame.isRecycled()) {
                    lastFrame.recycle();
                }
                lastFrame = mixedBitmap;
            } else {
                player.draw(canvas);
            }
        }
    }

    /**
     * Runs only once per player; the later calls do nothing until release clears the player. The
     * player gets its info, images folder and composition from the fragment info.
     */
    public void createPlayer(Context context, boolean async) {
        if (player == null) {
            player = new CompositionPlayer(context);
            player.setAsync(async);
            player.setInfo(info);
            player.setImagesFolder(info.getImagesFolder());
            player.setComposition(info.getComposition());
        }
    }

    public void seek(float time) {
        if (player != null) {
            // Converts seconds to the player's milliseconds, matching the division in
            // AEFragmentInfoImpl.getDuration.
            player.seek(time * 1000);
        }
    }

    /**
     * Also sets duration to the window width times the source duration, so a window of 0.25 to
     * 0.75 on an 8 s source gives 4 s.
     */
    public AEFragmentTimeLine setTrimProgress(float trimStartProgress, float trimEndProgress) {
        this.trimStartProgress = trimStartProgress;
        this.trimEndProgress = trimEndProgress;
        this.actualDurationProgress = trimEndProgress - trimStartProgress;
        this.duration = this.actualDurationProgress * info.getDuration();
        return this;
    }

    /*
     * Maps a time to a progress in the source: the part between the fixed start and the fixed end loops,
     * the fixed end is played once at the end of a finite duration.
     */
    public static float computeFlexibleProgress(AEFragmentInfo.FlexibleTimeParam timeParam, float sourceDuration, float duration, float time) {
        float progress;
        // An infinite duration makes the cutoff infinite, so every finite time loops. Example with
        // a 10 s source, fixed start 2, fixed end 3 and duration 20: the cutoff is 17, and the
        // looping content is 5 s long.
        if (Float.isInfinite(time) || time < duration - timeParam.getFixedEnd()) {
            float innerTime = time;
            float contentDuration = sourceDuration - timeParam.getFixedStart() - timeParam.getFixedEnd();
            if (timeParam.isFixedStartVisibility()) {
                innerTime -= timeParam.getFixedStart();
            }
            // With the fixed start visible, time 8 becomes (8 - 2) % 5 + 2 = 3, so progress is
            // 0.3. Time 1 gives -1, which skips the modulo and returns 0.1, so the fixed start
            // plays once.
            if (innerTime >= 0) {
                innerTime %= contentDuration;
            }
            if (timeParam.isFixedStartVisibility()) {
                innerTime += timeParam.getFixedStart();
            }
            progress = innerTime / sourceDuration;
        } else {
            // In the tail, time 18 gives 10 - 3 + (18 - 17) = 8, so progress is 0.8 and the fixed
            // end plays once through.
            float innerTime = sourceDuration - timeParam.getFixedEnd() + (time - (duration - timeParam.getFixedEnd()));
            progress = innerTime / sourceDuration;
        }
        return progress;
    }

    public CompositionPlayer getLoader() {
        return getPlayer();
    }
}

/*
 * Holds one picture layer: a main file path, optional timed frame files, placement, flip, opacity,
 * blend settings, a time range and in/out animation data. addMediaFilePath fills the frame table
 * and sets the path when none was given. getBytes reads the main path from disk on each call. The
 * copy constructor, used by copy, duplicates the rect, the frame table and the animation arrays.
 * It shares blendParameters and leaves the bound internal object unset.
 */
package com.alvaza.models.caption;

import android.content.Context;
import android.graphics.RectF;
import android.util.SparseArray;

import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.models.BlendParameters;
import com.alvaza.models.FlipType;
import com.alvaza.models.internal.CaptionItem;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A picture laid over the composition (a sticker frame, a mosaic region, a hair piece): its
 * files by start time, where it shows (relative to the preview, 0..1), its angle, flip and opacity,
 * and when it shows (seconds).
 */
public class CaptionLiteObject implements CaptionItem {
    /**
     * Frame files are keyed by start time in milliseconds, one file per key, so a second file at
     * the same rounded time replaces the first.
     */
    private final SparseArray<String> mediaFiles = new SparseArray<>();
    private String path;
    private RectF showRectF = new RectF();
    private int angle;
    private FlipType flipType = FlipType.FLIP_TYPE_NONE;
    private float alpha = 1f;
    private BlendParameters blendParameters;
    private float timelineStart, timelineEnd;
    /**
     * Set once in the constructor from whether a path was given; addMediaFilePath doesn't change
     * it.
     */
    private boolean appliedByMask;
    private boolean animTypeByAnimationList;
    private Object bindInternalObject;
    /**
     * Indexed by animation type; setAnimation writes only indexes 1 and 2.
     */
    private final int[] animIds = new int[3];
    private final float[] animDurations = new float[3];
    private final float[] animCycles = new float[3];

    public CaptionLiteObject(Context context, String path) {
        // The context is not used; the layer covers the whole preview.
        this(path, new RectF(0, 0, 1, 1));
    }

    public CaptionLiteObject(String path, RectF showRectF) {
        this.path = path;
        // A null rect keeps the default empty RectF (0,0,0,0).
        if (showRectF != null) {
            this.showRectF = new RectF(showRectF);
        }
        appliedByMask = path != null;
    }

    public CaptionLiteObject(CaptionLiteObject other) {
        path = other.path;
        showRectF = new RectF(other.showRectF);
        angle = other.angle;
        flipType = other.flipType;
        alpha = other.alpha;
        blendParameters = other.blendParameters;
        timelineStart = other.timelineStart;
        timelineEnd = other.timelineEnd;
        appliedByMask = other.appliedByMask;
        animTypeByAnimationList = other.animTypeByAnimationList;
        // Copies each key and value into this object's own table, so adding frames to one copy
        // doesn't reach the other.
        for (int i = 0; i < other.mediaFiles.size(); i++) {
            mediaFiles.put(other.mediaFiles.keyAt(i), other.mediaFiles.valueAt(i));
        }
        System.arraycopy(other.animIds, 0, animIds, 0, 3);
        System.arraycopy(other.animDurations, 0, animDurations, 0, 3);
        System.arraycopy(other.animCycles, 0, animCycles, 0, 3);
    }

    /**
     * Sets the in (1) or out (2) animation: id 0 clears it. Returns this, or null when it can't be
     * applied (another slot, or an id with no duration).
     */
    public CaptionLiteObject setAnimation(int type, int animId, float duration, float cycle) {
        // Example: (1, 4, 0f, 1f) returns null and leaves the in slot unchanged; (2, 0, 3f, 1f)
        // clears the out slot to id 0, duration 0 and cycle 0.
        if (type < 1 || type > 2 || (animId != 0 && duration <= 0f)) {
            return null;
        }
        animIds[type] = animId;
        animDurations[type] = animId == 0 ? 0f : duration;
        animCycles[type] = animId == 0 ? 0f : cycle;
        return this;
    }

    public int getAnimationId(int type) {
        // Type 0 and any other out-of-range type read as 0, meaning no animation.
        return type < 1 || type > 2 ? 0 : animIds[type];
    }

    public CaptionLiteObject copy() {
        return new CaptionLiteObject(this);
    }

    /** Adds a frame file shown from the given time (s), kept by ms; the first one is the main path. */
    public boolean addMediaFilePath(float start, String file) {
        if (file == null) {
            return false;
        }
        // Start is rounded to milliseconds: 1.2345 s gives key 1235, and 2 s gives 2000.
        mediaFiles.put(Math.round(start * 1000), file);
        // Fills path only when none was given, so a path from the constructor stays the main file.
        if (path == null) {
            path = file;
        }
        // More than one distinct frame time marks the layer as a frame list. Two adds at the same
        // time leave one entry, so the flag stays false.
        animTypeByAnimationList = mediaFiles.size() > 1;
        return true;
    }

    public String getPath() {
        return path;
    }

    /** The main file's bytes, or null when it can't be read. */
    public byte[] getBytes() {
        if (path == null) {
            return null;
        }
        // try-with-resources closes the stream on every way out.
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int r;
            // read returns -1 at end of file, which ends the loop. The whole file is held in
            // memory.
            while ((r = in.read(buf)) > 0) {
                out.write(buf, 0, r);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public boolean isAppliedByMask() {
        return appliedByMask;
    }

    public boolean isAnimTypeByAnimationList() {
        return animTypeByAnimationList;
    }

    public RectF getShowRectF() {
        return showRectF;
    }

    public void setShowRectF(RectF showRectF) {
        // null stores an empty rect. Any other rect is copied, so the caller's RectF isn't held.
        this.showRectF = showRectF == null ? new RectF() : new RectF(showRectF);
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public FlipType getFlipType() {
        return flipType;
    }

    public void setFlipType(FlipType flipType) {
        this.flipType = flipType == null ? FlipType.FLIP_TYPE_NONE : flipType;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public BlendParameters getBlendParameters() {
        return blendParameters;
    }

    public void setBlendParameters(BlendParameters blendParameters) {
        this.blendParameters = blendParameters;
    }

    public float getTimelineStart() {
        return timelineStart;
    }

    public float getTimelineEnd() {
        return timelineEnd;
    }

    public void setTimelineRange(float start, float end) {
        timelineStart = start;
        timelineEnd = end;
    }

    public void bindInternalObject(Object internalObject) {
        bindInternalObject = internalObject;
    }

    public void bindInternalObject(List<SEO> seos) {
        // Stores a copy of the list, so later changes to the caller's list don't show here. An
        // argument whose static type is List<SEO> picks this overload over the Object one.
        bindInternalObject = seos == null ? null : new ArrayList<>(seos);
    }

    public Object getBindInternalObject() {
        return bindInternalObject;
    }
}

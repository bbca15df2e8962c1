package com.alvaza.models;

import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.BaseVirtual;
import com.alvaza.BaseVirtualView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.utils.MiscUtils;

/**
 * A region of a composition that hides a watermark: covered by a mosaic, blurred, or cleaned by
 * the watermark effect. The region is relative to the preview (0..1), times are in seconds and the
 * value is the strength (0..1).
 */
public class DewatermarkObject {

    public enum Type {
        watermark, mosaic, blur
    }

    private Type type = Type.mosaic;
    private String maskPath;
    private RectF showRectF = new RectF();
    private float value = 0.5f;
    private float timelineStart, timelineEnd;
    private Object bindInternalObject;
    private BaseVirtual<?, ?> virtual;
    private BaseVirtualView<?> virtualView;

    public DewatermarkObject() {
    }

    /** A blur over the picture's masked part; the mask file must be named. */
    public DewatermarkObject(String maskPath) throws InvalidArgumentException {
        if (maskPath == null || maskPath.isEmpty()) {
            throw new InvalidArgumentException("mask path is empty");
        }
        this.maskPath = maskPath;
        this.type = Type.blur;
    }

    public DewatermarkObject(DewatermarkObject other) {
        type = other.type;
        maskPath = other.maskPath;
        showRectF = new RectF(other.showRectF);
        value = other.value;
        timelineStart = other.timelineStart;
        timelineEnd = other.timelineEnd;
    }

    public Type getType() {
        return type;
    }

    /** The kind and the region; a missing region is refused. */
    public void setMORectF(Type type, RectF showRectF) throws InvalidArgumentException {
        if (showRectF == null) {
            throw new InvalidArgumentException("region is null");
        }
        this.type = type;
        setShowRectF(showRectF);
    }

    /** The kind, over the region as it is. */
    public void setMOType(Type type) throws InvalidArgumentException {
        setMORectF(type, showRectF);
    }

    public RectF getShowRectF() {
        return showRectF;
    }

    public void setShowRectF(RectF showRectF) {
        this.showRectF = showRectF;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public String getMaskPath() {
        return maskPath;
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

    public void setVirtualVideo(BaseVirtual<?, ?> virtual, BaseVirtualView<?> virtualView) throws InvalidArgumentException {
        this.virtual = virtual;
        this.virtualView = virtualView;
    }

    /** Puts the region (again) into the composition it was given; refresh redraws the view. */
    public void apply(boolean refresh) {
        if (virtual != null) {
            virtual.updateDewatermark(virtualView, this);
            if (refresh && virtualView != null) {
                virtualView.refresh();
            }
        }
    }

    /** Puts the region back into the given composition, on the view it was shown on before. */
    public void update(BaseVirtual<?, ?> virtual) {
        this.virtual = virtual;
        apply(false);
    }

    /** Ends editing: the region is applied as it stands when save is set. */
    public void quitEditCaptionMode(boolean save) {
        if (save) {
            apply(true);
        }
    }

    public void remove() {
        if (virtual != null) {
            virtual.deleteDewatermark(virtualView, this);
        }
    }

    /** A copy for a draft whose mask file has been saved at the given path. */
    public DewatermarkObject moveToDraft(String path) {
        DewatermarkObject copy = new DewatermarkObject(this);
        if (maskPath != null) {
            copy.maskPath = path;
        }
        return copy;
    }

    public DewatermarkObject copy() {
        return new DewatermarkObject(this);
    }

    /** The region as a lite caption that mosaic and blur draw over. */
    public CaptionLiteObject getLiteObject() {
        if (showRectF == null || showRectF.isEmpty()) {
            return null;
        }
        CaptionLiteObject lite = new CaptionLiteObject(maskPath, showRectF);
        lite.setTimelineRange(timelineStart, timelineEnd);
        return lite;
    }

    /** The watermark-cleaning effect over the region, or null when the region is empty. */
    public AnimationEffects createEffect() {
        if (type != Type.watermark || showRectF == null || showRectF.isEmpty()) {
            return null;
        }
        int start = MiscUtils.s2ms(timelineStart);
        int end = MiscUtils.s2ms(timelineEnd);
        AnimationEffects effects = new AnimationEffects(start, Math.max(end - start, 0));
        effects.setShowRect(showRectF);
        return effects;
    }

    public void bindInternalObject(Object internalObject) {
        bindInternalObject = internalObject;
    }

    public Object getBindInternalObject() {
        return bindInternalObject;
    }

    public void recycle() {
        if (bindInternalObject instanceof AnimationEffects) {
            ((AnimationEffects) bindInternalObject).recycle();
        }
        bindInternalObject = null;
    }
}

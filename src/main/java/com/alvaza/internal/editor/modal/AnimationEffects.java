package com.alvaza.internal.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.ParcelWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 动画特效模型
 */
public class AnimationEffects extends VisualM implements SizeAware {

    private List<EffectParams> visualList;

    private RectF cropRect;
    private RectF clipRect;
    private RectF srcRect;
    private RectF destRect;
    private List<VideoObject.ClipPoint> clipPoints = new ArrayList<VideoObject.ClipPoint>();
    private boolean ready;
    private VisualM target;

    public AnimationEffects() {
        setFlagPairB(true, false);
    }

    /**
     * @param offset   偏移
     * @param duration 持续时间
     */
    public AnimationEffects(int offset, int duration) {
        this(0, offset, duration);
    }

    /**
     * @param effectId 动画特效编号
     * @param offset   偏移
     * @param duration 持续时间
     */
    public AnimationEffects(int effectId, int offset, int duration) {
        this(effectId, 0, offset, duration);
    }

    /**
     * @param type          动画效果
     * @param variant       变种
     * @param timelineStart 时间开始
     * @param duration      持续时间
     */
    public AnimationEffects(int type, int variant, int timelineStart,
                            int duration) {
        this();
        setOffset(timelineStart, duration);
        setWidth(0);
        setHeight(0);
        setOrigin(0, 0);
        setParams(type, variant);
    }

    /**
     * @param type        动画效果类型
     * @param effectParam 动画特效参数
     */
    public AnimationEffects(int type, EffectParams effectParam) {
        this(type, effectParam, 0, 0);
    }

    /**
     * @param type        动画效果
     * @param effectParam 动画特效参数
     * @param startTime   时间开始
     * @param duration    持续时间
     */
    public AnimationEffects(int type, EffectParams effectParam, int startTime, int duration) {
        this();
        setOffset(startTime, duration);
        setWidth(0);
        setHeight(0);
        setOrigin(0, 0);
        setParams(type, effectParam);
    }

    /**
     * @param type       长度
     * @param symmetry   动画效果的形式
     * @param timelineIn 开始时间
     * @param duration   持续时间
     * @see #AnimationEffects(int, AnimationType, int, int, RectF, RectF)
     */
    public AnimationEffects(int type, AnimationType symmetry, int timelineIn,
                            int duration) {
        this(type, symmetry, timelineIn, duration, null, null);
    }

    /**
     * @param type     长度
     * @param symmetry 动画效果的形式
     * @param timeline 开始时间
     * @param duration 持续时间
     * @param cropRect 裁剪矩形
     * @param clipRect 剪辑矩形
     */
    public AnimationEffects(int type, AnimationType symmetry, int timeline,
                            int duration, RectF cropRect, RectF clipRect) {
        this();
        setLength(type);
        setAnimationType(symmetry);
        setCropRects(cropRect, clipRect);
        setOffset(timeline, duration);
        setOrigin(0, 0);
    }

    /**
     * @param symmetry 动画效果的形式
     * @param timeline 开始时间
     * @param type     持续时间
     */
    public AnimationEffects(AnimationType symmetry, int timeline, int type) {
        this(0, symmetry, timeline, type, null, null);
    }


    /**
     * @param effectParams {@link List<EffectParams>} 添加到此动画效果的特效参数列表
     * @param timeline     {@link Integer} 动画效果在时间轴上的开始时间
     * @param duration     {@link Integer} 动画效果的持续时间
     */
    public AnimationEffects(List<EffectParams> effectParams, int timeline, int duration) {
        this();
        setOffset(timeline, duration);
        setWidth(0);
        setHeight(0);
        setOrigin(0, 0);
        setVisualList(effectParams);
    }

    /**
     * Each clip point adds one entry to native array 0 (its rect) and one to array 1 (its time),
     * so the two arrays stay in step only if both calls are always made together.
     */
    private void setClipPoint(Rect rect, int time) {
        native_setArrayData(0, -1, toNativeRect(rect));
        native_setArrayData(1, -1, time);
    }

    // Removes the native clip point arrays; both removals are always attempted.
    private boolean isArrayDataPresent() {
        boolean removedRects = native_removeArrayData(0) >= 0;
        boolean removedTimes = native_removeArrayData(1) >= 0;
        return removedRects && removedTimes;
    }

    /**
     * Falls back to the span between end and start time when no explicit duration is stored.
     */
    @Override
    public int getDuration() {
        int duration = super.getDuration();
        if (duration == 0)
            duration = getEndTime() - getStartTime();
        return duration;
    }

    @Override
    protected int getMediaType() {
        return 7;
    }

    /**
     * The leading version int is written only when several params blocks follow, and a negative
     * version becomes 0 there. A null block is written as a default EffectParams so a block is
     * always present. The caller gets the version it passed in, not the clamped one.
     */
    @Override
    protected int writeParams(int version, EffectParams params,
                              ParcelWrapper _out, boolean singleParams) {
        int written = version;
        if (!singleParams) {
            if (written < 0)
                written = 0;
            _out.writeInt(written);
        }
        if (params == null)
            params = new EffectParams();
        params.write(_out);
        writeEffectParams(written, params, _out);
        return version;
    }

    public void setParams(int type, int variant) {
        setParams(type, new EffectParams(variant));
    }

    /**
     * Set the current project dimensions. The {@link AnimationEffects} is
     * updated as required.
     *
     * @param width  the width of the host project.
     * @param height the height of the host project.
     * @param es     the editor, passed to {@link #onReady(EnhanceVideoEditor)}
     *               while this effect is not ready.
     */
    @Override
    public synchronized void setViewport(int width, int height,
                                         EnhanceVideoEditor es) {
        // The ready flag is cleared only when a non-zero size really changes, so onReady runs
        // again after a resize but not on the first sizing from 0x0.
        synchronized (this) {
            if ((width != getWidth() && getWidth() != 0)
                    || (height != getHeight() && getHeight() != 0)) {
                ready = false;
            }
            setWidth(width);
            setHeight(height);
            // Each stored rect is a fraction of the viewport. For example (0.25, 0, 0.75, 1) at
            // 1280x720 gives Rect(320, 0, 960, 720). A rect that rounds to empty falls back to the
            // whole viewport, and a null rect sends 0 to the native slot.
            Rect _rect = null;
            if (cropRect != null) {
                _rect = new Rect(Math.round(cropRect.left * width),
                        Math.round(cropRect.top * height),
                        Math.round(cropRect.right * width),
                        Math.round(cropRect.bottom * height));
                if (_rect.isEmpty())
                    _rect.set(0, 0, width, height);

                native_setData(14, toNativeRect(_rect));
            } else {
                native_setData(14, 0);
            }
            if (clipRect != null) {
                _rect = new Rect(Math.round(clipRect.left * width),
                        Math.round(clipRect.top * height),
                        Math.round(clipRect.right * width),
                        Math.round(clipRect.bottom * height));
                if (_rect.isEmpty())
                    _rect.set(0, 0, width, height);
                native_setData(15, toNativeRect(_rect));
            } else {
                native_setData(15, 0);
            }

            if (srcRect != null) {
                _rect = new Rect(Math.round(srcRect.left * width),
                        Math.round(srcRect.top * height),
                        Math.round(srcRect.right * width),
                        Math.round(srcRect.bottom * height));
                if (_rect.isEmpty())
                    _rect.set(0, 0, width, height);
                native_setData(16, toNativeRect(_rect));
            } else {
                native_setData(16, 0);
            }

            if (destRect != null) {
                _rect = new Rect(Math.round(destRect.left * width),
                        Math.round(destRect.top * height),
                        Math.round(destRect.right * width),
                        Math.round(destRect.bottom * height));
                if (_rect.isEmpty())
                    _rect.set(0, 0, width, height);
                native_setData(17, toNativeRect(_rect));
            } else {
                native_setData(17, 0);
            }
            // Both clip point arrays are emptied before every point is added again, so repeated
            // viewport calls do not add duplicate entries.
            isArrayDataPresent();
            // Clip point rects are scaled the same way as the rects above, but they get no
            // full-viewport fallback when empty.
            for (int i = 0; i < clipPoints.size(); i++) {
                _rect = new Rect();
                RectF rect = clipPoints.get(i).rect;
                _rect.set(Math.round(rect.left * width),
                        Math.round(rect.top * height),
                        Math.round(rect.right * width),
                        Math.round(rect.bottom * height));
                setClipPoint(_rect, clipPoints.get(i).time);
            }
            // onReady's result is kept, so a false return makes the next setViewport call try
            // again.
            if (!ready) {
                ready = onReady(es);
            }
        }

    }

    /**
     * Add key frame info.
     */
    public void addClipPoint(RectF rect, int time) {
        clipPoints.add(new VideoObject.ClipPoint(rect, time));
    }

    /**
     * Set the crop rectangles, in coordinates relative to the project size.
     * A {@code null} rectangle is stored as an empty one, which covers the
     * whole project.
     *
     * @param cropRectC Rectange in the 'source' coordinate.
     * @param clipRectC Rectange in the 'destination' coordiate that represent the
     *                  overall bounds for which this {@link AnimationEffects} apply
     *                  to.
     */
    @Override
    public void setCropRects(RectF cropRectC, RectF clipRectC) {
        // The rects are copied, so later changes to the caller's objects do not reach this effect
        // until they are set again.
        cropRect = new RectF(cropRectC);

        clipRect = new RectF(clipRectC);
    }

    @Override
    protected void readFromParcel(Parcel _in) {
        super.readFromParcel(_in);
        this.ready = (_in.readByte() == 1);

        if (_in.readByte() == 1)
            this.cropRect = _in.readParcelable(getClass().getClassLoader());

        if (_in.readByte() == 1)
            this.clipRect = _in.readParcelable(getClass().getClassLoader());
        if (_in.readByte() == 1)
            this.srcRect = _in.readParcelable(getClass().getClassLoader());

        if (_in.readByte() == 1)
            this.destRect = _in.readParcelable(getClass().getClassLoader());
        // The list is always rebuilt, and it stays empty when the parcel holds no array.
        Parcelable[] array = _in.readParcelableArray(getClass()
                .getClassLoader());
        clipPoints = new ArrayList<VideoObject.ClipPoint>();
        for (int i = 0; array != null && i < array.length; i++) {
            clipPoints.add((VideoObject.ClipPoint) array[i]);
        }
    }

    /**
     * Set the animation type.
     *
     * @param symmetry 给予此动画效果 {@link AnimationType}.
     */
    @Override
    public void setAnimationType(AnimationType symmetry) {
        setAnimationType(symmetry, Interpolator2.LINER);
    }

    /**
     * The interpolator ordinal goes into bits 32 to 47 and the type ordinal into the low bits. For
     * example, interpolator 2 and type 5 give 0x0000000200000005. getAnimationType reads back only
     * the low 16 bits.
     */
    @Override
    public void setAnimationType(AnimationType symmetry, Interpolator2 stopR) {
        long type = symmetry.ordinal();
        native_setData(13, (long) stopR.ordinal() << 32 & 0xffff00000000L | type);
    }

    /**
     * Set the binded target. A binded clip use this to inherit timeline
     * attribute.
     *
     * @param target 绑定的目标, 可以为{@code null} 来清除.
     */
    public void setTarget(VisualM target) {
        // The native slot holds the target's handle, or 0 to clear it. A bound effect is never an
        // overlay, and the visual list is applied again so its limits match the new state.
        this.target = target;
        native_setArrayData(2, 1, this.target == null ? 0L : target.m_lNativeHandle);
        if (this.target != null)
            setOverlay(false);
        if (visualList != null)
            setVisualList(visualList);
    }

    /**
     * While the effect is bound or an overlay, the first params block is limited to (1, 15), since
     * 15 is bits 0 to 3 set.
     */
    @Override
    public void setVisualList(List<EffectParams> params) {
        visualList = params;
        if (visualList.size() > 0 && visualList.get(0) != null && (target != null || hasOverlay()))
            visualList.get(0).setLimits(1, 1 << 3 | 1 << 2 | 1 << 1 | 1);
        super.setVisualList(params);
    }

    public void setOverlay(boolean isOverlay) {
        if (isOverlay)
            addFlag(2L);
        else
            removeFlag(2L);
        if (visualList != null)
            setVisualList(visualList);
    }

    /**
     * This is a hook for subclasses. Its result becomes the ready flag, and the default true means
     * it runs only once per viewport size.
     */
    protected boolean onReady(EnhanceVideoEditor ve) {
        return true;
    }

    @Override
    public Media copy() {
        throw new UnsupportedOperationException("Not support!");
    }

    /**
     * clone delegates to copy, so it throws UnsupportedOperationException and not
     * CloneNotSupportedException.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Retrieve the overlay.
     *
     * @return {@code true} if this is overlay ?
     * @see #setOverlay(boolean)
     */
    public boolean hasOverlay() {
        return hasFlag(2L);
    }

    /**
     * Retrieve the animation type.
     *
     * @return the animation type.
     * @see #setAnimationType(AnimationType, Interpolator2)
     */
    @Override
    public AnimationType getAnimationType() {
        return AnimationType.valueOf(native_getInteger(13) & 0xffff);
    }

    /**
     * Set the src and dest rect, in coordinates relative to the project size.
     * A {@code null} rectangle is stored as an empty one, which covers the
     * whole project.
     *
     * @param srcRect     Rectange in the 'src' coordinate.
     * @param destNewRect Rectange in the 'dest' coordiate.
     */
    public AnimationEffects setRects(RectF srcRect, RectF destNewRect) {
        this.srcRect = new RectF(srcRect);
        this.destRect = new RectF(destNewRect);
        return this;
    }

    /**
     * The native binding slot is cleared before the superclass unbinds.
     */
    @Override
    public void unbind() {
        target = null;
        native_setArrayData(2, 1, 0L);
        super.unbind();
    }

    public static final Parcelable.Creator<AnimationEffects> CREATOR = new Parcelable.Creator<AnimationEffects>() {
        @Override
        public AnimationEffects createFromParcel(Parcel parcel) {
            AnimationEffects result = new AnimationEffects();
            result.readFromParcel(parcel);
            return result;
        }

        @Override
        public AnimationEffects[] newArray(int size) {
            return new AnimationEffects[size];
        }
    };

    /**
     * Superclass fields come first, then ready, the four rects, and the clip points.
     * readFromParcel reads these fields in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (this.ready ? 1 : 0));
        dest.writeByte((byte) (cropRect != null ? 1 : 0));
        if (cropRect != null)
            dest.writeParcelable(cropRect, flags);
        dest.writeByte((byte) (clipRect != null ? 1 : 0));
        if (clipRect != null)
            dest.writeParcelable(clipRect, flags);
        dest.writeByte((byte) (srcRect != null ? 1 : 0));
        if (srcRect != null)
            dest.writeParcelable(srcRect, flags);
        dest.writeByte((byte) (destRect != null ? 1 : 0));
        if (destRect != null)
            dest.writeParcelable(destRect, flags);
        VideoObject.ClipPoint[] array = new VideoObject.ClipPoint[clipPoints.size()];
        clipPoints.toArray(array);
        dest.writeParcelableArray(array, flags);

    }
}

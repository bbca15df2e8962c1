/*
 * Models an image layer whose native state is set through flag bits, integer parameters and native
 * slots. Constructors fill in default format, priority, duration and flag values, and most setters
 * write straight into native slots. setParamList rebuilds the effect chain and puts a border entry
 * at the front when setBorderArea has stored a rectangle. The border rectangle and content size
 * live only in Java fields that setParamList reads, so setBorderArea must run first for the border
 * entry to be included. Keyframes are kept in a Java list, pushed to native slot 65542 as a
 * count-prefixed stream, and parceled after the base state.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.LogHelper;
import com.alvaza.internal.editor.utils.ParcelWrapper;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * GIF资源类。
 */
public class SEO extends ImageObject {

    public static final Parcelable.Creator<SEO> CREATOR = new Parcelable.Creator<SEO>() {

        @Override
        public SEO createFromParcel(final Parcel source) {
            return new SEO(source);
        }

        @Override
        public SEO[] newArray(final int size) {
            return new SEO[size];
        }
    };

    /**
     * Null when no border is set; an empty rectangle is also stored as null.
     */
    private RectF borderArea;
    private int contentWidth;
    private int contentHeight;
    // 存放关键帧信息
    private List<KeyFrame> keyFrames;

    protected SEO() {

    }

    /**
     * @param width  GIF宽度值。
     * @param height GIF高度值。
     */
    public SEO(int width, int height) {
        // Sets the defaults: format 0, priority -1 and duration -1. It also clears native array 3
        // and sets bit 262144 through setFlagBits.
        setWidth(width);
        setHeight(height);
        setFormat(0);
        setPriority(-1);
        setDuration(-1);
        setFlagPairB(true, false);
        setFlagPairA(true, false);
        setFlagThree(true);
        native_removeArrayData(3);
        setFlagBits(true);
    }

    public SEO(int mediaType, byte[] src, int width, int height) {
        super(mediaType, src, width, height);
        setFormat(0);
        setFlagPairB(true, false);
        setFlagPairA(true, false);
        setFlagBits(true);
    }

    public SEO(String path, int width, int height) {
        this(width, height);
        // The path is checked after this(width, height) has applied the defaults; a null or empty
        // path throws InvalidParameterException.
        if (TextUtils.isEmpty(path))
            throw new InvalidParameterException("Invalid path");
        setPath(path);
        // The suffix check is case-sensitive, so "a.gif" matches and "a.GIF" does not.
        if (path.endsWith("gif"))
            setFlagPairA(false, false);
    }

    public SEO(byte[] src, int width, int height) {
        // Uses media type 1004 for raw bytes.
        this(1004, src, width, height);
    }

    public SEO(Parcel source) {
        readFromParcel(source);
    }

    public void setFlagBits(boolean enable) {
        if (enable) {
            setFlag(262144L);
        } else {
            clearFlag(262144L);
        }
    }

    /**
     * 清空GIF的资源路径。
     */
    public void clearSource() {

        setPath((String) null);
        native_removeArrayData(3);
    }


    @Override
    protected int getType() {
        // Each call also stores hashCode() as the hash before returning type 5.
        setHash(hashCode());
        return 5;
    }

    public void setBorderArea(RectF borderArea, int contentWidth, int contentHeight) {
        if (borderArea != null && borderArea.isEmpty())
            borderArea = null;
        this.borderArea = borderArea != null ? new RectF(borderArea) : null;
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
        // Applies setEffect(0) only when native slot 65537 holds no data yet.
        if (null == native_getByteArray(65537)) {
            setEffect(0);
        }
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        keyFrames = in.createTypedArrayList(KeyFrame.CREATOR);
    }


    @Override
    public void setParamList(List<EffectParams> paramList) {
        EffectParams fg = null;
        if (null != borderArea) {
            // The border entry has type 3 and carries the content size, the size from
            // getSuperWidth and getSuperHeight, and the border rectangle.
            fg = new EffectParams()
                    .put("contentSize", new PointF(contentWidth, contentHeight))
                    .put("inputSize", new PointF(getSuperWidth(), getSuperHeight()))
                    .put("borderArea", borderArea);
            fg.type = 3;
        }

        // With no list, only the border entry is applied, or setEffect(0) when there is no border.
        if (null == paramList || paramList.size() == 0) {
            if (null != fg)
                applyParams(fg.type, fg);
            else
                setEffect(0);
            return;
        }

        if (null != fg) {
            List<EffectParams> tmp = new ArrayList<>(paramList);
            int i = 0;
            for (; i < tmp.size(); i++) {
                // Removes every type-3 entry and any type-0 entry at the front. Because i steps
                // back after each removal, consecutive leading type-0 entries are all removed. For
                // example, [0, 0, 5, 3] becomes [5], then [border, 5].
                if ((tmp.get(i).type == 0 && i == 0)
                        || tmp.get(i).type == 3) {
                    tmp.remove(i);
                    i--;
                }
            }
            tmp.add(0, fg);
            paramList = tmp;
        }

        for (int i = 0; i < paramList.size(); i++) {
            // Only the first entry is passed with asRef true.
            setParamsAt(paramList.get(i).type, paramList.get(i), i == 0);
        }
        // Called once, after every entry has been set.
        setKeyFrameIndex(true);

    }

    /***
     * GIF不支持该操作。
     *
     * @param enable open.
     */
    @Override
    public void setMainMediaEnabled(boolean enable) {
        LogHelper.warning("AlvaZa(MediaObject)", "enableMainMedia not support. ");
    }

    /**
     * 载入GIF资源；路径不存在时改用编辑器提供的资源。
     */
    public boolean loadSource(long timeline, String path) {
        // While a load is in progress, returns true without starting another.
        if (loading)
            return true;
        // Falls back to the editor only when the file is missing and the editor instance is ready.
        // Otherwise loadFromPath runs, even for a missing file.
        if (!EnhanceVideoEditor.fileExists(path)
                && EnhanceVideoEditor.isReady(EnhanceVideoEditor.getInstance())) {
            loading = true;
            MediaConfig mediaConfig = new MediaConfig();
            EnhanceVideoEditor.fillMediaConfig(EnhanceVideoEditor.getInstance(), mediaConfig, null);
            // The size is taken from the editor's media config before loading from the editor.
            setWidth(mediaConfig.getWidth());
            setHeight(mediaConfig.getHeight());
            LogHelper.warning("AlvaZa(MediaObject)", "Media path " + path + " not exists.");

            return super.loadFromEditor(-1, timeline, EnhanceVideoEditor.getInstance());
        }

        return loadFromPath(-1, timeline, path);
    }

    /**
     * 不支持。
     *
     * @param start 开始时间。
     * @param end   结束时间。
     * @return 始终返回false。
     */
    @Override
    public boolean setTimeRange(final int start, final int end) {
        LogHelper.warning("AlvaZa(MediaObject)", "SEO not support setTimeRange");
        return false;
    }

    /**
     * 设置裁剪时间段。
     * @param start 开始的编辑位置。
     * @param end   结束的编辑位置。
     * @return 操作成功返回true否则返回false。
     */
    @Override
    public boolean setTrimRange(final int start, final int end) {
        return super.setTrimRange(start, end);
    }

    /**
     * 设置gif的播放时长。
     *
     * @param duration 播放时长单位（毫秒）。
     * @return 当前对象。
     */
    public SEO setDuration(int duration) {
        // Stored in integer parameter slot 4; the width-and-height constructor passes -1.
        setIntParam(4, duration);
        return this;
    }



    /**
     * Set a list containing keyframe information.
     * Calling this method will override the previous keyframe information.
     *
     * @param keyFrames A list containing keyframe information.
     * @return Return the current object after the operation is completed.
     */
    public SEO setKeyFrames(List<KeyFrame> keyFrames) {
        // Reuses the existing list; a null argument leaves it empty and clears the keyframes.
        if (null == this.keyFrames) {
            this.keyFrames = new ArrayList<>();
        } else {
            this.keyFrames.clear();
        }

        if (null != keyFrames) {
            this.keyFrames.addAll(keyFrames);
        }

        if (this.keyFrames.size() > 0) {
            ParcelWrapper out = ParcelWrapper.obtain();
            // Stream layout: the count first, then each frame through its writeTo, in list order.
            out.write(this.keyFrames.size());
            for (int i = 0; i < this.keyFrames.size(); i++) {
                this.keyFrames.get(i).writeTo(out);
            }
            native_setData(65542, out.marshall());
            out.recycle();
        } else {
            // An empty list sends null, which clears slot 65542.
            native_setData(65542, null);
        }

        handle.markDirty(1L);
        return this;
    }

    @Override
    public void setRects(Rect src, Rect dst) {
        // A null source writes 0L to slot 16.
        native_setData(16, src != null ? toNativeRect(src) : 0L);

        // For animated types with a non-empty source, a missing or empty destination becomes a
        // copy of the source. For example, src (0, 0, 100, 100) with dst null writes (0, 0, 100,
        // 100) to slot 17.
        if (getAnimationType().ordinal() > AnimationType.STATIC.ordinal() && src != null && !src.isEmpty()) {
            if (dst == null || dst.isEmpty()) {
                dst = new Rect(src);
            }
        }

        native_setData(17, dst != null ? toNativeRect(dst) : 0L);
        handle.markDirty(1L);
    }

    /**
     * 设置GIF对象的叠加优先顺序。
     *
     * @param pri gif层叠的优先顺序。
     * @return 当前对象。
     */
    public SEO setPriority(int pri) {
        // Integer parameter slot 3.
        setIntParam(3, pri);
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base state, matching the order readFromParcel uses.
        dest.writeTypedList(keyFrames);
    }
}

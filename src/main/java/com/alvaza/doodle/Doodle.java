/*
 * Keeps the state of one doodle layer and drives a native DoodleObject that renders it. Touch
 * input arrives in coordinates relative to the preview (0 to 1): startPaint, painting and endPaint
 * pass pixel positions, scaled by the preview size, to the DoodleObject and record the relative
 * stroke in a DoodleItem, which endPaint appends to the stroke list while clearing the redo list.
 * revoke and reduction move items between the two lists, and revert rebuilds the DoodleObject by
 * replaying getHistory. The DoodleObject is created lazily by getDoodleObject or
 * refreshConfig(false); until then painting, filling and rebuilding do nothing. Everything except
 * the redo list and native object round-trips through a versioned Parcel layout.
 */
package com.alvaza.doodle;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.annotation.Keep;
import com.alvaza.internal.editor.modal.DoodleObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块化功能，相应的功能可适当简化使用
 * 该类提供简单的多笔刷绘制功能，注：具体的数据使用需要调用方创建
 */
@Keep
public class Doodle implements Parcelable, com.alvaza.models.Pip {

    /*如果发生修改，版本号加1,并且移动位置*/
    private static final int VER = 2;
    /**
     * Written first; readFromParcel uses it to tell versioned data from data that begins directly
     * with the angle.
     */
    private static final String VER_TAG = "220801Doodle";
    public static final Creator<Doodle> CREATOR = new Creator<Doodle>() {
        @Override
        public Doodle createFromParcel(Parcel source) {
            return new Doodle(source);
        }

        @Override
        public Doodle[] newArray(int size) {
            return new Doodle[size];
        }
    };
    /**
     * add {@link #VER} 2 将比例改成开始设置
     */
    private float aspectRatio = -1;
    /**
     * add {@link #VER} 1 关键帧
     */
    private ArrayList<AnimationObject> mKeyFrameList;
    /**
     * 旋转角度
     */
    private float mAngle = 0;
    /**
     * 时间线：开始时间<br>
     */
    private float mTimelineStart;
    /**
     * 时间线：结束时间<br>
     */
    private float mTimelineEnd;
    /**
     * 预览窗口中显示的矩形区域，代表涂鸦的显示矩阵。默认为全部显示。
     * 值为相对窗口0~1；所以，实际值需要相对窗口大小的数值。
     */
    private final RectF mShowRectF = new RectF(0f, 0f, 1f, 1f);
    /**
     * 以下两个值为绝对值，主要用在创建 涂鸦 以及 mShowRectF 乘等比的时候
     */
    private float mPreviewWidth;
    private float mPreviewHeight;

    /**
     * Strokes in drawing order; replayed in this order, after the fill image, whenever the doodle
     * is rebuilt.
     */
    private final ArrayList<DoodleItem> mDoodleItemList = new ArrayList<>();
    /**
     * Redo stack whose last element is restored first; writeToParcel does not write it, so a
     * parceled or copied doodle has no redo items.
     */
    private final transient ArrayList<DoodleItem> mDoodleReductionItemList = new ArrayList<>();
    private FillImage image;

    public Doodle() {
    }

    /**
     * 相对值了，该矩形的宽高不能代表显示范围，需要乘以控制窗口的width,height才可以
     */
    public RectF getShowRectF() {
        return mShowRectF;
    }

    public ArrayList<AnimationObject> getKeyFrameList() {
        return mKeyFrameList;
    }

    public float getTimelineStart() {
        return mTimelineStart;
    }

    public float getTimelineEnd() {
        return mTimelineEnd;
    }

    public ArrayList<DoodleItem> getDoodleReductionItemList() {
        return mDoodleReductionItemList;
    }

    public ArrayList<DoodleItem> getDoodleItemList() {
        return mDoodleItemList;
    }

    /**
     * 设置撤销列表
     * {@link #getDoodleItemList()}
     */
    public void setDoodleList(List<DoodleItem> doodleList) {
        // Replaces the stroke list, leaving it empty for null; the native object is not updated
        // until revert or refresh.
        mDoodleItemList.clear();
        if (doodleList != null) {
            mDoodleItemList.addAll(doodleList);
        }
    }

    /**
     * 设置反撤销列表
     * {@link #getDoodleReductionItemList()}
     */
    public void setDoodleReductionList(List<DoodleItem> doodleList) {
        mDoodleReductionItemList.clear();
        if (doodleList != null) {
            mDoodleReductionItemList.addAll(doodleList);
        }
    }

    public DoodleObject getDoodleObject() {
        // A new object is only sized here; strokes are loaded later by revert, refresh or
        // refreshConfig.
        if (mDoodleObject == null) {
            mDoodleObject = new DoodleObject();
            setShowRectangle();
        }
        return mDoodleObject;
    }

    public FillImage getImage() {
        return image;
    }

    /**
     * 填充图片参数设置
     *
     * @param image 填充图片
     */
    public void fillImage(FillImage image) {
        this.image = image;

    }

    public void startPaint(float x, float y, float force, long time) {
        if (mDoodleObject != null) {
            // The native object works in pixels while the item keeps the relative point, so
            // strokes can be replayed at another preview size.
            mDoodleObject.startAt(x * mPreviewWidth, y * mPreviewHeight, force);
            mCurrentItem = new DoodleItem(mConfig);
            mCurrentItem.startPaint(x, y, force, time);
        }
    }

    public void painting(float x, float y, float force, long time) {
        if (mDoodleObject != null) {

            if (mCurrentItem != null) {
                // Shape configurations record the point through paintingShape instead of painting.
                if (mConfig != null && mConfig.isShape()) {
                    mCurrentItem.paintingShape(x, y, force, time);
                } else {
                    mCurrentItem.painting(x, y, force, time);
                }
            }
            mDoodleObject.paintAt(x * mPreviewWidth, y
                    * mPreviewHeight, force);
            // The native object is marked for rebuild after every point.
            rebuild();
        }
    }

    public DoodleItem endPaint() {
        DoodleItem doodleItem = null;
        if (mDoodleObject != null) {
            mDoodleObject.finishPaint();

            // Without a started stroke nothing is recorded and null is returned, though the native
            // stroke is still finished.
            if (mCurrentItem != null) {
                doodleItem = mCurrentItem;
                mDoodleItemList.add(mCurrentItem);
                // A new stroke discards anything undone before it.
                mDoodleReductionItemList.clear();
            }
            mCurrentItem = null;
            rebuild();
        }
        return doodleItem;
    }


    public DoodleItem fillColor(float x, float y, int fillColor) {
        DoodleItem doodleItem = null;
        if (mDoodleObject != null) {
            mDoodleObject.fillAt(x * mPreviewWidth, y * mPreviewHeight, fillColor);
            // A fill is recorded as a complete item at once, with no start/end sequence.
            doodleItem = new DoodleItem(mConfig);
            doodleItem.fillColor(x, y, fillColor);

            mDoodleItemList.add(doodleItem);
            mDoodleReductionItemList.clear();
            rebuild();
        }
        return doodleItem;
    }

    public boolean isRevoke() {
        return mDoodleItemList.size() > 0;
    }

    /**
     * 撤销操作，被撤销的项可通过 {@link #reduction()} 恢复
     */
    public void revoke() {
        // Moves the newest stroke onto the redo stack; e.g. strokes [a, b, c] become [a, b] with
        // redo [c], and reduction then restores c.
        int size = mDoodleItemList.size();
        if (size > 0) {
            final DoodleItem remove = mDoodleItemList.remove(size - 1);
            mDoodleReductionItemList.add(remove);
            revert();
        }
    }

    public boolean isReduction() {
        return mDoodleReductionItemList.size() > 0;
    }

    /**
     * 反撤销操作，恢复最近一次 {@link #revoke()} 撤销的项
     */
    public void reduction() {
        int size = mDoodleReductionItemList.size();
        if (size > 0) {
            final DoodleItem remove = mDoodleReductionItemList.remove(size - 1);
            mDoodleItemList.add(remove);
            revert();
        }
    }

    public void revert() {
        if (mDoodleObject != null) {
            // Rather than removing one stroke, the native object is cleared, re-sized and given
            // the full history again.
            mDoodleObject.reset();
            setShowRectangle();
            mDoodleObject.setHistory(getHistory());
            rebuild();
        }
    }

    public void readFromParcel(Parcel source) {
        // Kept so the first string can be re-read as data when it is not the tag.
        int pos = source.dataPosition();
        String tag = source.readString();
        int ver = 0;
        if (VER_TAG.equals(tag)) {
            ver = source.readInt();
            // Read in write order: aspect ratio for version 2, then keyframes for version 1 and
            // above; untagged data has neither and keeps the defaults.
            if (ver >= 2) {
                this.aspectRatio = source.readFloat();
            }
            if (ver >= 1) {
                mKeyFrameList = source.createTypedArrayList(AnimationObject.CREATOR);
            }
        } else {
            source.setDataPosition(pos);
        }
        this.mAngle = source.readFloat();
        this.mTimelineStart = source.readFloat();
        this.mTimelineEnd = source.readFloat();
        RectF rectF = source.readParcelable(RectF.class.getClassLoader());
        this.mShowRectF.set(rectF);

        mConfig = source.readParcelable(DoodleConfig.class.getClassLoader());
        this.mPreviewWidth = source.readFloat();
        this.mPreviewHeight = source.readFloat();
        ArrayList<DoodleItem> doodleItemArrayList = source.createTypedArrayList(DoodleItem.CREATOR);
        // Items are appended to what the list already holds; copy reads into a fresh Doodle, so
        // there it starts empty.
        this.mDoodleItemList.addAll(doodleItemArrayList);

        this.image = source.readParcelable(FillImage.class.getClassLoader());
    }

    /**
     * 释放资源，并置空{@link DoodleObject}实例
     */
    public void recycle() {
        if (mDoodleObject != null)
            mDoodleObject.release();
        // A later getDoodleObject builds a new native object.
        mDoodleObject = null;

    }

    /**
     * 清除所有笔记，包括撤销、反撤销列表
     */
    public void clear() {
        mDoodleReductionItemList.clear();
        mDoodleItemList.clear();
        // The fill image is kept and replayed by revert, so only strokes disappear.
        revert();
    }

    public Doodle copy() {
        Doodle doodle = new Doodle();
        Parcel parcel = Parcel.obtain();
        // The Parcel round trip copies every written field; the redo list and native object are
        // not carried over.
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        doodle.readFromParcel(parcel);
        parcel.recycle();
        if (image != null)
            doodle.image = image.copy();
        return doodle;
    }

    private PointF getBuildShow() {
        // Top-left of the show rectangle in pixels; e.g. left 0.1 and top 0.2 on a 1000×800
        // preview give (100, 160).
        return new PointF(mShowRectF.left * mPreviewWidth, mShowRectF.top * mPreviewHeight);
    }

    private DoodleConfig mConfig;
    /**
     * 其他属性，反应在 {@link DoodleObject}
     */
    private transient DoodleObject mDoodleObject;

    private transient DoodleItem mCurrentItem;

    private ArrayList<DoodleObject.BrushOption> getHistory() {
        final ArrayList<DoodleObject.BrushOption> list = new ArrayList<>();
        // The image and every item are scaled from relative values to pixels with the current
        // preview size, so that size needs to be set before a replay.
        if (image != null) {
            // 优先绘制打底
            list.add(image.getFillImage(mPreviewWidth, mPreviewHeight));
        }
        for (DoodleItem item : mDoodleItemList) {
            final DoodleObject.BrushOption option = item.getDoodleOp(mPreviewWidth, mPreviewHeight);
            // Items that yield no option are skipped.
            if (option != null) {
                list.add(option);
            }
        }
        return list;

    }

    /**
     * 按doodle属性构建{@link DoodleObject}
     *
     * @param needUndo true :需要改变笔迹 ，否则不变
     */
    public void refreshConfig(boolean needUndo) {
        if (mConfig == null) mConfig = new DoodleConfig();
        // true re-pushes history and placement onto an existing object and creates none; false
        // creates the object when missing, replaces its history and re-applies the config.
        if (needUndo) {
            if (mDoodleObject != null) {
                mDoodleObject.setOptionList(getHistory());
                mDoodleObject.setTimeline(secondsToMillis(mTimelineStart), secondsToMillis(mTimelineEnd));
                mDoodleObject.setPosition((int) -mAngle);
                mDoodleObject.setViewport(getBuildShow(), mShowRectF.width());
                mDoodleObject.setKeyFrameList(getKeyframeList());
            }
        } else {
            if (mDoodleObject == null) {
                mDoodleObject = new DoodleObject();
                setShowRectangle();
            }
            mDoodleObject.setHistory(getHistory());
            mDoodleObject.setTimeline(secondsToMillis(mTimelineStart), secondsToMillis(mTimelineEnd));
            // The config receives a sixth of the shorter preview side, e.g. 180 for 1080×1920;
            // this branch does not push keyframes.
            mConfig.initConfig(mDoodleObject, Math.min(mPreviewWidth, mPreviewHeight) / 6)
                    .setPosition((int) -mAngle);
            mDoodleObject.setViewport(getBuildShow(), mShowRectF.width());
        }

    }

    public void refresh(boolean changeHistory, boolean rebuild) {
        DoodleObject doodle = mDoodleObject;
        if (doodle == null) return;
        // With changeHistory the object is cleared and replayed as in revert; otherwise only
        // timeline, rotation, viewport and keyframes are refreshed.
        if (changeHistory) {
            doodle.reset();
            setShowRectangle();
            doodle.setHistory(getHistory());

        }
        doodle.setTimeline(secondsToMillis(mTimelineStart), secondsToMillis(mTimelineEnd));
        doodle.setPosition((int) -mAngle);
        doodle.setViewport(getBuildShow(), mShowRectF.width());
        doodle.setKeyFrameList(getKeyframeList());
        doodle.markDirty(rebuild);
    }

    private ArrayList<VisualM.KeyFrame> getKeyframeList() {

        // Returns null for a missing or empty list; each frame gets its time in milliseconds, its
        // top-left in pixels and its relative width.
        if (mKeyFrameList != null && mKeyFrameList.size() > 0) {
            final ArrayList<VisualM.KeyFrame> keyFrames = new ArrayList<>();
            for (AnimationObject object : mKeyFrameList) {
                final RectF rectPosition = object.getRectPosition();
                final VisualM.KeyFrame keyFrame = new VisualM.KeyFrame(secondsToMillis(object.getAtTime())
                        , new PointF(rectPosition.left * mPreviewWidth, rectPosition.top * mPreviewHeight), rectPosition.width());
                // The angle rides in the frame's extra, negated to match the negated angle passed
                // to setPosition.
                keyFrame.setExtra(-object.getRotate());
                keyFrames.add(keyFrame);
            }
            return keyFrames;
        }
        return null;
    }

    private void setShowRectangle() {
        // Skipped while any of the three values is not positive; the height comes from width and
        // aspect ratio, e.g. width 1080 with ratio 0.5625 gives 1080×1920.
        if (mDoodleObject != null
                && mPreviewWidth > 0
                && mPreviewHeight > 0
                && aspectRatio > 0) {
            mDoodleObject.setSize((int) mPreviewWidth, (int) (mPreviewWidth / aspectRatio));
        }
    }

    private void rebuild() {
        if (mDoodleObject != null) mDoodleObject.markDirty(true);
    }

    /**
     * 显示范围设置，如果不是等比
     * 设置完成后自动等比处理
     *
     * @param rectF 相对值0到1
     */
    public void setShowRectF(RectF rectF) {
        if (rectF != null) {
            mShowRectF.set(rectF);
            if (mDoodleObject != null) {
                mDoodleObject.setViewport(getBuildShow(), mShowRectF.width());
            }
            if (mPreviewWidth > 0 && mPreviewHeight > 0) {
                // Aspect ratio of the rectangle in pixels; e.g. a 1×0.5 rectangle on a 1000×800
                // preview gives 1000/400 = 2.5.
                float newAsp = (rectF.width() * mPreviewWidth) / (rectF.height() * mPreviewHeight);
                final float TOLERANCE = 0.001f;
                // Changes within 0.001 are ignored, so small float differences do not resize the
                // native object.
                if (Math.abs(newAsp - aspectRatio) > TOLERANCE) {
                    aspectRatio = newAsp;
                    setShowRectangle();
                }
            }
        }
    }

    /**
     * 设置doodle在控件上的大小，利于获取坐标
     *
     * @param with   doodle对应控件的宽
     * @param height doodle对应控件的高
     */
    public void setPreviewSize(float with, float height, float asp) {
        this.mPreviewWidth = with;
        this.mPreviewHeight = height;
        // Unlike the two-argument overload, this one also sets the aspect ratio and resizes the
        // native object.
        aspectRatio = asp;
        setShowRectangle();
    }

    public void setPreviewSize(float with, float height) {
        this.mPreviewWidth = with;
        this.mPreviewHeight = height;
    }

    public void setKeyFrameList(ArrayList<AnimationObject> keyFrameList) {
        mKeyFrameList = keyFrameList;
    }

    public void setConfig(DoodleConfig config) {
        mConfig = config;
    }

    public float getAsp() {
        return aspectRatio;
    }

    private int secondsToMillis(float times) {
        // Truncates toward zero; e.g. 1.5 s gives 1500 ms.
        return (int) (times * 1000);
    }

    /**
     * 设置时间线
     *
     * @param start 单位（秒）
     * @param end   单位（秒）
     */
    public void setTimeline(float start, float end) {
        this.mTimelineStart = start;
        this.mTimelineEnd = end;
    }

    /**
     * 设置旋转角度
     */
    public void setAngle(float rotate) {
        mAngle = rotate;
        // The angle is negated and truncated to an int, e.g. 30.7 becomes -30.
        if (mDoodleObject != null)
            mDoodleObject.setPosition((int) -mAngle);
    }

    public float getAngle() {
        return mAngle;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match readFromParcel: tag and version first, then the aspect ratio before the
        // keyframe list.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeFloat(this.aspectRatio);
        dest.writeTypedList(this.mKeyFrameList);
        dest.writeFloat(this.mAngle);
        dest.writeFloat(this.mTimelineStart);
        dest.writeFloat(this.mTimelineEnd);
        dest.writeParcelable(this.mShowRectF, flags);

        dest.writeParcelable(this.mConfig, flags);
        dest.writeFloat(this.mPreviewWidth);
        dest.writeFloat(this.mPreviewHeight);
        dest.writeTypedList(this.mDoodleItemList);
        dest.writeParcelable(this.image, flags);
    }


    protected Doodle(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }


}

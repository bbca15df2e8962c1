package com.alvaza.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvaza.doodle.Doodle;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.internal.ExtMediaObject;
import com.alvaza.utils.internal.CoreInitializer;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览编辑项--图片
 */
public class PEImageObject implements Parcelable, Pip {
    @NonNull
    private MediaObject mediaObject;
    @Nullable
    private Object mTag = null;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 改变滤镜(主要用于生成GIF或MV标签使用)
     * <p>
     * 需要调用 { {@link #refresh(MediaRefreshType)  refresh} } 生效
     * </p>
     *
     * @param list - 滤镜的数组
     * @throws InvalidArgumentException
     */
    public void changeFilterList(@Nullable List<VisualFilterConfig> list) throws InvalidArgumentException {
        mediaObject.changeFilterList(list);
    }

    /**
     * 是否横拍竖着用
     *
     * @return boolean
     * @hide
     */
    public boolean checkIsLandRotate() {
        return mediaObject.checkIsLandRotate();
    }

    /**
     * 复制
     *
     * @return 图片Object
     */
    @NonNull
    public PEImageObject copy() {
        // Like the copy constructor, this drops the tag.
        return new PEImageObject(mediaObject.copy());
    }

    /**
     * 获取alpha值
     *
     * @return float
     * @see #setAlpha(float)
     */
    public float getAlpha() {
        return mediaObject.getAlpha();
    }

    /**
     * 获取图片角度
     * <p>这个角度值，比起原始的图片角度，已叠加{@link #setShowAngle(int)} 参数的角度值</p>
     *
     * @return int
     * @see #setAngle(int)
     * @see #getOriginalAngle()
     */
    public int getAngle() {
        return mediaObject.getAngle();
    }

    /**
     * @return #{@link BlendParameters}
     * @hide
     */
    @Nullable
    /** Replaces the timed effects of this image; null clears them. */
    public void setEffectInfos(List<EffectInfo> effectInfos) {
        mediaObject.setEffectInfos(effectInfos == null ? null : new ArrayList<>(effectInfos));
    }

    public List<EffectInfo> getEffectInfos() {
        return mediaObject.getEffectInfos();
    }

    public BlendParameters getBlendParameters() {
        return mediaObject.getBlendParameters();
    }

    /**
     * 获取模糊参数
     *
     * @return
     * @see VisualFilterConfig.BlurConfig
     */
    @Nullable
    public VisualFilterConfig.BlurConfig getBlurConfig() {
        return mediaObject.getBlurConfig();
    }

    /**
     * 获取抠图参数
     *
     * @return VisualFilterConfig.ChromaKey
     */
    @Nullable
    public VisualFilterConfig.ChromaKey getChromaKey() {
        return mediaObject.getChromaKey();
    }

    /**
     * 获取切图片所用的，具体区域
     *
     * @return Rect
     */
    @Nullable
    public Rect getClipRect() {
        return mediaObject.getClipRect();
    }

    /**
     * 获取切图片所用的，具体区域
     *
     * @return Rect
     */
    @Nullable
    public RectF getClipRectF() {
        return mediaObject.getClipRectF();
    }

    /**
     * 获取涂鸦对象
     *
     * @return com.alvaza.doodle.Doodle
     * @see com.alvaza.doodle.Doodle
     */
    @NonNull
    public Doodle getDoodle() {
        return mediaObject.getDoodle();
    }

    /**
     * 获取滤镜的数组
     *
     * @return
     * @see #changeFilterList(List)
     */
    @NonNull
    public List<VisualFilterConfig> getFilterList() {
        return mediaObject.getFilterList();
    }

    /**
     * 获取翻转类型
     *
     * @return
     */
    @NonNull
    public FlipType getFlipType() {
        return mediaObject.getFlipType();
    }

    /**
     * 获取图片高度
     * <p>例如：一张大小是800x600的横图，但是用户选择旋转90度之后，
     * getWidth()则会返回600，getHeight()则会返回800 <br>
     * 用法见{@link #getWidthInternal()}<br>
     * 或：可考虑用{@link #getShowRectF()} 来获取</p>
     *
     * @see #getWidthInternal()
     * @see #getAngle()
     * @see #getOriginalAngle()
     * @see #getShowRectF()
     * @see #setAngle(int)
     * @see #setShowAngle(int)
     * @see #setClipRectF(RectF)
     * @see #setShowRectF(RectF)
     */
    public int getHeight() {
        return mediaObject.getHeight();
    }

    /**
     * 获取原始图像高度, 不含角度. 即当getOriginalAngle()取值为0，90，180，270时， 其宽高未交换的值
     *
     * @return Height
     * @see #getOriginalAngle()
     * @see #getWidthInternal()
     * @hide 内部使用
     */
    public int getHeightInternal() {
        return mediaObject.getHeightInternal();
    }

    /**
     * 获取 {@link MediaObject}
     *
     * @return
     * @hide 内部使用
     */
    public MediaObject getInternal() {
        // This returns the live MediaObject, so changes made through it apply to this image item.
        return mediaObject;
    }

    /**
     * 获取低级媒体对象接口
     *
     * @return 低级媒体对象接口ExtMediaObject
     * @see ExtMediaObject
     * @hide 内部使用
     */
    @Nullable
    public ExtMediaObject getInternalObj() {
        return mediaObject.getInternalObj();
    }

    /**
     * @return
     * @hide
     */
    public MaskObject getMaskObject() {
        return mediaObject.getMaskObject();
    }

    /**
     * 获取媒体源路径
     *
     * @return 媒体源路径
     */
    @NonNull
    public String getMediaPath() {
        return mediaObject.getMediaPath();
    }

    /**
     * 获取媒体类型
     *
     * @return 媒体类型
     * @see MediaType
     */
    @NonNull
    public MediaType getMediaType() {
        return mediaObject.getMediaType();
    }

    /**
     * 获取编辑项媒体路径的mime
     *
     * @return mime字符串。例如image/jpg
     */
    @Nullable
    public String getMime() {
        return mediaObject.getMime();
    }

    /**
     * 获取原始图片角度
     *
     * @return int 单位：角度
     * @hide
     * @see #getAngle()
     * @see #setAngle(int)
     * @see #getShowAngle()
     */
    public int getOriginalAngle() {
        return mediaObject.getOriginalAngle();
    }

    /**
     * 获取图片的显示角度参数
     *
     * @return
     * @see #setShowAngle(int) (int)
     */
    public int getShowAngle() {
        return mediaObject.getShowAngle();
    }

    /**
     * 获取图片的显示参数
     *
     * @return
     * @see #setShowRectF(RectF)
     */
    @NonNull
    public RectF getShowRectF() {
        return mediaObject.getShowRectF();
    }

    /**
     * 扩展字段
     *
     * @return
     */
    @Nullable
    public Object getTag() {
        return mTag;
    }

    /**
     * 获取图片实际宽度
     * <p>例如：一张大小是800x600的横图，但是用户选择旋转90度之后，
     * getWidth()则会返回600，getHeight()则会返回800</p>
     * <p>用法见{@link #getHeightInternal()}</p>
     * <p>或：可考虑用{@link #getShowRectF()} 来获取</p>
     *
     * @return
     * @see #getHeightInternal()
     * @see #getAngle()
     * @see #getOriginalAngle()
     * @see #getShowRectF()
     * @see #setAngle(int)
     * @see #setShowAngle(int)
     * @see #setClipRectF(RectF)
     * @see #setShowRectF(RectF)
     */
    public int getWidth() {
        return mediaObject.getWidth();
    }

    /**
     * 获取图片原始宽度,不考虑角度
     *
     * @return
     * @see #getHeightInternal()
     * @see #getOriginalAngle()
     * @hide 内部使用
     */
    public int getWidthInternal() {
        return mediaObject.getWidthInternal();
    }

    /**
     * 是否设置了混合参数
     *
     * @return
     * @hide
     */
    public boolean isBlendEnabled() {
        return mediaObject.isBlendEnabled();
    }

    /**
     * 把资源从素材库中，移动到草稿箱
     *
     * @param draftDir - 草稿箱
     * @return PEImageObject 资源移动后的对象
     * @hide 仅限关联草稿的使用方使用
     */
    public PEImageObject moveToDraft(@NonNull String draftDir) {
        // The result is a new item around the moved MediaObject, without the tag. This item keeps
        // its previous MediaObject.
        MediaObject mediaObject = this.mediaObject.moveToDraft(draftDir);
        PEImageObject give = new PEImageObject();
        give.mediaObject = mediaObject;
        return give;
    }

    /**
     * 刷新当前编辑项的缓存数据.<br>
     * 通常不直接调用.通过刷新预览得到生效，耗时大.
     *
     * @see #refresh(MediaRefreshType)
     */
    public void refresh() {
        mediaObject.refresh();
    }

    /**
     * 设置透明度
     *
     * @param a - 0.0f到1.0f
     * @see #getAlpha()
     */
    public void setAlpha(float a) {
        mediaObject.setAlpha(a);
    }

    /**
     * 设置当前图片角度
     * <p><b>注意：</b></p>
     * <p><b>通过getAngle()获取的旋转角度，是在{@link #setAngle(int)},{@link #setShowAngle(int)}设置角度总和</b></p>
     *
     * @param angle -
     * @see #setShowAngle(int)
     * @see #setClipRectF(RectF)
     * @see #setShowRectF(RectF)
     * @see #getAngle()
     * @see #getWidth()
     * @see #getHeight()
     * @see #getShowAngle()
     * @see #getOriginalAngle()
     * @see #getShowRectF()
     */
    public void setAngle(int angle) {
        mediaObject.setAngle(angle);
    }

    /**
     * 设置视图解码的缩放类型
     *
     * @param mode 缩放类型
     */
    public void setAspectRatioFitMode(AspectRatioFitMode mode) {
        mediaObject.setAspectRatioFitMode(mode);
    }

    /**
     * 设置混合参数是否有效
     *
     * @param blend #{@link BlendParameters}
     * @hide
     */
    public void setBlendEnabled(boolean blend) {
        mediaObject.setBlendEnabled(blend);
    }

    /**
     * 设置混合参数
     *
     * @param param - #{@link BlendParameters}
     * @hide
     */
    public void setBlendParameters(@Nullable BlendParameters param) {
        mediaObject.setBlendParameters(param);
    }

    /**
     * 为当前图片项设置模糊参数
     *
     * @param mBlurConfig -
     */
    public void setBlurConfig(@Nullable VisualFilterConfig.BlurConfig mBlurConfig) {
        mediaObject.setBlurConfig(mBlurConfig);
    }

    /**
     * 设置抠图参数
     *
     * @param mChromaKey 抠图参数
     */
    public void setChromaKey(VisualFilterConfig.ChromaKey mChromaKey) {
        this.mediaObject.setChromaKey(mChromaKey);
    }

    /**
     * 只展示图片的某一个区域.<br>
     * 需{@link #refresh()}或{@link #refresh(MediaRefreshType)}生效
     *
     * @param rect -
     * @see #getClipRect()
     */
    public void setClipRect(@Nullable Rect rect) {
        mediaObject.setClipRect(rect);
    }

    /**
     * 只展示图片的某一个区域.<br>
     * 需{@link #refresh()}或{@link #refresh(MediaRefreshType)}生效
     *
     * @param rect -
     * @see #getClipRectF()
     * @see #setAngle(int)
     * @see #setShowAngle(int)
     * @see #setShowRectF(RectF)
     * @see #getAngle()
     * @see #getWidth()
     * @see #getHeight()
     * @see #getShowAngle()
     * @see #getOriginalAngle()
     * @see #getShowRectF()
     */
    public void setClipRectF(@Nullable RectF rect) {
        mediaObject.setClipRectF(rect);
    }

    /**
     * 设置涂鸦对象
     *
     * @param doodle 对象
     * @see com.alvaza.doodle.Doodle
     */
    public void setDoodle(Doodle doodle) {
        this.mediaObject.setDoodle(doodle);
    }

    /**
     * 设置额外绘制监听器
     *
     * @param listener
     * @see ExtraDrawFrameListener
     */
    public void setExtraDrawListener(ExtraDrawFrameListener listener) {
        this.mediaObject.setExtraDrawListener(listener);
    }

    /**
     * 设置图片翻转类型
     *
     * @param type 图片翻转类型
     * @see FlipType
     */
    public void setFlipType(FlipType type) {
        this.mediaObject.setFlipType(type);
    }

    /** Outlines the image (a cut-out) with the stroke's filter, replacing earlier effects. */
    public void setMattingStrokeObject(MattingStrokeObject stroke) {
        ArrayList<EffectInfo> effects = new ArrayList<>();
        if (stroke != null) {
            effects.add(stroke.toEffect(mediaObject.getDuration()));
        }
        mediaObject.setEffectInfos(effects);
    }

    /**
     * Fog over the image from a fog picture at path; a null path or strength 0 removes it.
     */
    public void setFog(String path, float strength) {
        this.mediaObject.setFog(path, strength);
    }

    /**
     * 设置HDR
     *
     * @param pathBamc HDR资源路径
     * @param mark     HDR参数
     */
    public void setHDR(@NonNull String pathBamc, float mark) {
        this.mediaObject.setHDR(pathBamc, mark);
    }

    /**
     * 设置图片蒙版
     *
     * @param maskObject
     * @see #getMaskObject()
     */
    public void setMaskObject(MaskObject maskObject) {
        mediaObject.setMaskObject(maskObject);
    }

    /**
     * 设置图片额外角度<br>
     * 同原始角度叠加，实现原始媒体角度的显示角度显示<br>
     *
     * @param angle -
     * @see #getShowAngle()
     * @see #setClipRectF(RectF)
     * @see #setShowRectF(RectF)
     * @see #setAngle(int)
     * @see #getWidth()
     * @see #getHeight()
     * @see #getAngle()
     * @see #getOriginalAngle()
     * @see #getShowRectF()
     * @see #getHeightInternal()
     * @see #getWidthInternal()
     */
    public void setShowAngle(int angle) {
        mediaObject.setShowAngle(angle);
    }

    /**
     * 设置当前预览项的显示区域<br>
     * 需{@link #refresh()}或{@link #refresh(MediaRefreshType)}生效
     *
     * @param rectF 屏幕范围
     * @see #getShowRectF()
     * @see #setAngle(int)
     * @see #setShowAngle(int)
     * @see #setClipRectF(RectF)
     * @see #getWidth()
     * @see #getHeight()
     * @see #getAngle()
     * @see #getShowAngle()
     * @see #getOriginalAngle()
     * @see #getClipRectF()
     */
    public void setShowRectF(@Nullable RectF rectF) {
        mediaObject.setShowRectF(rectF);
    }

    /**
     * 扩展字段，自己用。如用来记录ID值。
     *
     * @see #getTag()
     */
    public void setTag(Object tag) {
        this.mTag = tag;
    }

    @Override
    public String toString() {
        return "PEImageObject{, hash=" + hashCode() + "mMediaObject=" + mediaObject + ", mTag=" + mTag + "}";
    }


    /**
     * 重点：<b>Parcelable</b><br>
     * 依赖 {@link #CREATOR}，
     * {@link PEImageObject#PEImageObject(Parcel)}
     * @param dest 要被序列化为的 Parcel
     * @param flags 附加标志
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The header string and version must match what the Parcel constructor checks. A reader
        // that doesn't find this exact string rewinds and treats the stream as having no header.
        // Bumping SAVE_VERSION needs a matching branch in the constructor.
        dest.writeString(SAVE_FLAG);
        dest.writeInt(SAVE_VERSION);

        //占位，读取时按Doodle读出并丢弃
        dest.writeParcelable(null, flags);

        //保存MediaObject
        dest.writeParcelable(mediaObject, flags);
        // Only a Parcelable tag survives parceling; any other tag is written as null and comes
        // back as null.
        if (mTag instanceof Parcelable) {
            dest.writeParcelable((Parcelable) mTag, flags);
        } else {
            dest.writeParcelable(null, flags);
        }
    }

    /**
     * This leaves mediaObject null. It is only valid when the caller assigns the field right away,
     * as moveToDraft does.
     */
    private PEImageObject() {
    }

    /**
     * 刷新当前编辑项的缓存数据.<br>
     * 通常不直接调用.通过刷新预览得到生效，耗时大.
     *
     * @param type - 指定刷新对象类型.
     * @see MediaRefreshType
     */
    public void refresh(@NonNull MediaRefreshType type) {
        mediaObject.refresh(type);
    }

    /**
     * The given MediaObject is wrapped as is, not copied.
     */
    private PEImageObject(MediaObject obj) {
        this.mediaObject = obj;
    }

    /**
     * 构造方法
     *
     * @param filePath - 图片路径
     * @throws InvalidArgumentException
     */
    public PEImageObject(String filePath) throws InvalidArgumentException {
        this(CoreInitializer.getAppContext(), filePath);
    }


    /**
     * 构造方法
     *
     * @param context  - 上下文
     * @param filePath - 图片路径
     * @throws InvalidArgumentException
     */
    public PEImageObject(Context context, String filePath)
            throws InvalidArgumentException {
        // Both file and Bitmap construction give the image the same defaults: the default image
        // animation is cleared and the timeline is 0 to 3.0. The other constructors don't apply
        // these; they take whatever the source MediaObject holds.
        this.mediaObject = new MediaObject(context, filePath);
        mediaObject.setClearImageDefaultAnimation(true);
        mediaObject.setTimelineRange(0, 3.0F);
    }

    /**
     * 构造方法
     *
     * @param bitmap - 图片内容
     * @throws InvalidArgumentException
     */
    public PEImageObject(Bitmap bitmap) throws InvalidArgumentException {
        // Same defaults as the path constructor; keep the two in step.
        this.mediaObject = new MediaObject(bitmap);
        mediaObject.setClearImageDefaultAnimation(true);
        mediaObject.setTimelineRange(0, 3.0F);
    }

    /**
     * 复制构造方法
     *
     * @param imageObject - 图片项
     */
    public PEImageObject(PEImageObject imageObject) {
        // Only the MediaObject is copied; the tag is not carried over and stays null.
        this.mediaObject = imageObject.mediaObject.copy();
    }


    /**
     * 重点：<b>Parcelable</b><br>
     * 依赖 {@link #CREATOR}，
     * {@link PEImageObject#writeToParcel(Parcel, int)}
     *
     * @param in
     */
    protected PEImageObject(Parcel in) {
        // The position is remembered so a stream without the header can be rewound and read from
        // its first byte as the MediaObject.
        int dataPosition = in.dataPosition();
        if (SAVE_FLAG.equals(in.readString())) {
            int i = in.readInt();
            // Version 1 and later always carry the null placeholder written ahead of the
            // MediaObject. It must be consumed here, or the MediaObject read would land on it.
            if (i >= 1) {
                in.readParcelable(Doodle.class.getClassLoader());
            }
        } else {
            // Without the header there is no placeholder, so reading starts directly at the
            // MediaObject.
            in.setDataPosition(dataPosition);
        }

        // The read order must mirror writeToParcel: header, placeholder, MediaObject, tag.
        mediaObject = in.readParcelable(MediaObject.class.getClassLoader());
        // The tag is resolved with this class's loader, so a custom Parcelable tag class must be
        // loadable from it.
        final ClassLoader loader = PEImageObject.this.getClass().getClassLoader();
        mTag = in.readParcelable(loader);
    }

    /**
     * 重点：<b>Parcelable</b><br>
     * 依赖 {@link #CREATOR}
     */
    public static final Creator<PEImageObject> CREATOR = new Creator<PEImageObject>() {
        @Override
        public PEImageObject createFromParcel(Parcel in) {
            return new PEImageObject(in);
        }

        @Override
        public PEImageObject[] newArray(int size) {
            return new PEImageObject[size];
        }
    };

    /**
     * 重点：<b>Parcelable</b>
     * 序列化标识与版本：{@value PEImageObject#SAVE_FLAG}{@value PEImageObject#SAVE_VERSION}
     */
    private final static String SAVE_FLAG = "220926PEImageObject";
    /**
     * The version number is written after the header string; the reader skips the placeholder only
     * for values of 1 or more.
     */
    private final static int SAVE_VERSION = 1;
}

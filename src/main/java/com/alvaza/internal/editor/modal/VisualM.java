/*
 * Defines the abstract base for visual media objects. Most state lives in native storage, reached
 * through numbered native_setData and native_getXxx keys, while some Java fields (type, origin,
 * layer, index, group, viewport, frameHistory) mirror what was last sent so it can be resent or
 * compared. Most mutators write their native key and then post 1 on the shared notifier; a few
 * pass a flag that suppresses the post. Effects travel through setEffects, then setParams,
 * updateParams, applyParams and writeEffects into one parcel stored under key 65537, and
 * setKeyFrameIndex then publishes the head of frameHistory under key 4. The nested types handle
 * keyframe parceling, ordinal-safe enum lookup, and the name-to-range map that EffectParams
 * serializes.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.internal.editor.utils.LogHelper;
import com.alvaza.internal.editor.utils.ParcelWrapper;
import com.alvaza.models.BlendParameters;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 视觉媒体的抽象基类
 */
public abstract class VisualM extends M implements Adjustable,
        SizeAware {
    /**
     * Defaults to 1. setType mirrors it into native property 1, but only while fallbackMode is
     * false.
     */
    private int type = 1;
    /**
     * When true, setParams sends every call to slot 0 whatever slot the caller asked for.
     */
    private boolean forceDefaultSlot;
    /**
     * Holds the unadjusted origin last given to applyState. refreshState resends it together with
     * layer and index.
     */
    private PointF origin;
    private int layer;
    private int index;
    protected boolean flagA;
    private MGroup group;
    /**
     * 混合模式
     */
    private BlendParameters blendParameters;

    /**
     * Records slot numbers in the order applyParams and prepareParams write them. applyParams
     * empties it on a clearing write, and setParams puts the returned slot at index 0.
     * setKeyFrameIndex publishes element 0, so that head decides the value of native key 4.
     */
    private List<Integer> frameHistory = new ArrayList<>();
    /**
     * Read only by applyParams. When false, a clearing write to a slot of 512 or above is not
     * split into a separate slot-0 adjustment entry.
     */
    private boolean enabled = true;

    /**
     * Set by applyAnimation, and cleared when it is called without a listener. While set, it
     * rewrites a copy of the origin each time applyState marshals state.
     */
    private GeometryListener geometryListener;

    /**
     * 媒体路径不存在、改用占位媒体时为真
     */
    protected boolean fallbackMode;
    /**
     * The viewport last sent by setPathAndViewport. It is compared with the next request so an
     * unchanged path and viewport write nothing.
     */
    private ViewportRect viewport;

    /**
     * 构造
     */
    public VisualM() {
        // Order matters here. setMediaPath(null) skips the placeholder branch because the path is
        // null, and setFlag256(true) must run before setFloatValue, which returns false without
        // flag 0x100.
        setGroup((MGroup) null);
        setMediaPath((String) null);
        setFlag64(true, false);
        setFlagOne(false);
        setType(getType());
        // Seeds native key 65541 with layer 0, index 0 and a centred origin, without notifying.
        applyState(0, 0, new PointF(.5f, .5f), false);
        setProperty(2, 0L);
        setFlag256(true);
        // Sets the default float 0.45 under code 65547. This only succeeds because flag 0x100 was
        // set on the line above.
        setFloatValue(65547, 0.45f);
    }

    /**
     * 参数克隆
     *
     * @param m 媒体
     */
    public VisualM(M m) {
        // Field initializers run after super(m) returns, so the type field holds 1 at this point.
        // setType(getType()) therefore sends 1 to native property 1, unless a subclass overrides
        // getType.
        super(m);
        setType(getType());
    }

    /**
     * 设置旋转值
     *
     * @param rotate 度数
     */
    public void setRotation(int rotate) {
        // Integer division truncates toward zero, so 135 becomes 90, 89 becomes 0, and -100
        // becomes -90.
        rotate = (rotate / 90) * 90;
        // keep the high 32 bits, replace the low 32 bits with the rotation
        native_setData(20, native_getLong(20) & ~0xffffffffL
                | (rotate & 0xffffffffL));
        // Posts after the write so listeners see the new rotation bits.
        notifier.post(1L);
    }

    /**
     * Touches the flag and notifies only when the state actually changes, so repeated calls with
     * the same value are silent. Returns this so setSelected can chain.
     */
    private VisualM setFlag64(boolean on, boolean notify) {
        if (hasFlag64() != on) {
            if (on) {
                addFlag(64L);
            } else {
                removeFlag(64L);
            }
            if (notify) {
                notifier.post(1L);
            }
        }
        return this;
    }

    public boolean hasFlag64() {
        return hasFlag(64L);
    }

    /**
     * A null origin falls back to the centre (0.5, 0.5). A non-null one is copied, so later edits
     * to the caller's PointF do not reach this object.
     */
    private void applyState(int layer, int state, PointF origin, boolean notify) {
        if (origin == null) {
            origin = new PointF(0.5f, 0.5f);
        } else {
            origin = new PointF(origin.x, origin.y);
        }
        // The stored origin stays unadjusted. Each refreshState therefore starts the listener from
        // the original point, and adjustments never pile up across calls.
        this.origin = origin;
        if (geometryListener != null) {
            // The listener edits a second copy, so only the marshalled value carries its
            // adjustment against the current input and output rects.
            origin = new PointF(this.origin.x, this.origin.y);
            geometryListener.adjustOrigin(origin, getInputRect(), getOutputRect());
        }
        this.layer = layer;
        this.index = state;
        // Writes the parcel to key 65541 in the order layer, state, origin x, origin y.
        ParcelWrapper parcelWrapper = ParcelWrapper.obtain();
        parcelWrapper.write(layer);
        parcelWrapper.write(state);
        parcelWrapper.write(origin.x);
        parcelWrapper.write(origin.y);
        native_setData(65541, parcelWrapper.marshall());
        parcelWrapper.recycle();
        if (notify) {
            notifier.post(1L);
        }
    }

    /**
     * Picks the interpolator in this order: the explicit one, then the listener's, then LINER. It
     * packs that interpolator's ordinal into the high 32 bits of key 13 and the animation ordinal
     * into the low bits. For example, ZOOM_IN (2) with DECELERATE (3) stores (3L << 32) | 2.
     */
    private void applyAnimation(AnimationType type,
                                Interpolator2 interpolator, GeometryListener listener) {
        if (interpolator == null && listener != null) {
            interpolator = listener.getInterpolator();
        }
        long value = (long) (interpolator == null ? Interpolator2.LINER
                : interpolator).ordinal() << 32;
        native_setData(13, type.ordinal() | value);
        // Key 65539 is written only when a listener is given; passing null leaves its previous
        // bytes in place while geometryListener is cleared.
        if (listener != null) {
            native_setData(65539, listener.getData());
        }
        geometryListener = listener;
        notifier.post(1);
        // Runs after geometryListener is assigned, so the new listener (or its absence) is applied
        // to the cached origin straight away.
        refreshState();
    }

    private void refreshState() {
        applyState(layer, index, origin, false);
    }

    /**
     * On clear, it wipes key 65537 and starts from an empty parcel. Otherwise it loads the stored
     * bytes into the parcel before applyParams writes. The finally block stores the parcel back
     * and recycles it even if applyParams throws. Returns the slot that applyParams reports.
     */
    private int updateParams(int type, EffectParams effect, boolean clear) {
        int ret = type;
        ParcelWrapper parcel = ParcelWrapper.obtain();
        try {
            if (clear) {
                native_setData(65537, null);
            } else {
                byte[] bytes = native_getByteArray(65537);
                // Null or empty stored bytes leave the parcel empty, which then behaves like a
                // fresh list.
                if (bytes != null && bytes.length > 0)
                    parcel.unmarshall(bytes, 0, bytes.length);
            }
            ret = applyParams(type, effect, parcel, clear);
        } finally {
            native_setData(65537, parcel.marshall());
            parcel.recycle();
        }
        return ret;
    }

    /**
     * Only updateIndex writes the slot number and records it in frameHistory. For slots of 512
     * and above, the adjustment keys are removed from the params object it is
     * given, so the caller's own EffectParams loses them. A null params becomes an empty one.
     */
    private EffectParams prepareParams(int type, EffectParams params,
                                       ParcelWrapper parcel, boolean updateIndex) {
        if (updateIndex) {
            parcel.write(type);
            frameHistory.add(type);
        }
        if (params == null) {
            params = new EffectParams();
        }
        if (type >= 512)
            params.removeAdjustments();
        // The returned object is the one actually written, which may be newly created. applyParams
        // passes it on to writeEffects so the extra slots come from the same values.
        params.writeTo(parcel);
        return params;
    }

    /**
     * Reads key 21, the key that setIndex writes. The rotation that getWidth and getHeight use
     * comes from key 20 instead.
     */
    public int getRotationNative() {
        return native_getInteger(21);
    }

    /**
     * 获取路径
     *
     * @return path
     */
    protected String getPathValue() {
        return getStringValue(1);
    }

    /**
     * 获取宽高比
     *
     * @return 宽高比
     */
    public float getAspectRatio() {
        // Uses the crop from key 16 when it is non-empty. Otherwise it uses getWidth and
        // getHeight, which swap at 90 and 270 degrees. A 1920x1080 crop gives 1.777. With no crop
        // and a zero height, the float division yields Infinity or NaN instead of throwing.
        Rect bounds = getBounds();
        return bounds.isEmpty() ? ((float) getWidth() / getHeight()) : (bounds.width() / (float) bounds
                .height());
    }

    public VisualM setFlagA(boolean on) {
        if (on) {
            addFlag(0x4000);
        } else {
            removeFlag(0x4000);
        }
        return this;
    }

    /**
     * Reads native key 11, the key that setClipData writes.
     */
    int getClipData() {
        return native_getInteger(11);
    }

    /**
     * With clear and a slot below 512 (or with enabled false), it writes the params without a slot
     * number and returns the slot as given. With clear on an enabled slot of 512 or above, it
     * first recurses with slot 0 and an adjustments-only copy, then writes the slot with
     * adjustments stripped, and returns 0. Example: clear on slot 600 carrying brightness and a
     * lookup path puts brightness under the slot-0 entry and the path under 600.
     */
    protected int applyParams(int type, EffectParams params,
                              ParcelWrapper parcel, boolean clear) {
        int ret;
        if (clear) {
            frameHistory.clear();
            // This branch calls prepareParams with updateIndex false, so neither the parcel nor
            // frameHistory gets this slot. setParams puts it at the head afterwards.
            if (!enabled || type < 512) {
                ret = type;
                writeEffects(type, prepareParams(type, params, parcel, false), parcel);
                return ret;
            }
            EffectParams adjust = null;
            if (params != null) {
                // Works on a copy because keepAdjustments also clears strings and levels. Those
                // would otherwise be lost from the params that slot 600 still needs.
                adjust = params.copy();
                adjust.keepAdjustments();
            }
            applyParams(0, adjust, parcel, true);
            ret = 0;
        } else {
            ret = type;
        }
        // Only the written slot is clamped; ret keeps the caller's negative value. A call with -3
        // writes 0 but returns -3.
        if (type < 0) {
            type = 0;
        }
        parcel.write(type);
        frameHistory.add(type);
        // For slots of 512 and above, prepareParams strips the adjustment keys from the caller's
        // params object, and writeEffects writes nothing extra.
        writeEffects(type, prepareParams(type, params, parcel, false), parcel);
        return ret;
    }

    /**
     * 设置效果参数
     *
     * @param type  槽位
     * @param param 参数
     * @param clear 是否清除已有参数
     * @return VisualM
     */
    public VisualM setParams(int type, EffectParams param, boolean clear) {
        // A non-clearing call appends to the stored parcel and to the end of frameHistory. A
        // clearing call also inserts the returned slot at index 0, which becomes the value
        // setKeyFrameIndex publishes.
        type = updateParams(forceDefaultSlot ? 0 : type, param, clear);
        if (clear)
            frameHistory.add(0, type);

        return this;
    }

    /**
     * 设置组
     *
     * @param group 组
     * @return VisualM
     */
    public VisualM setGroup(MGroup group) {
        this.group = group;
        // Stores the group's native handle in element 0 of array key 2, or 0 for no group.
        native_setArrayData(2, 0, group == null ? 0L : group.m_lNativeHandle);

        return this;
    }

    /**
     * 设置混合器参数
     *
     * @param parameters 混合器参数
     * @return VisualM
     * @see com.alvaza.models.BlendParameters
     */
    public VisualM setBlendParameters(BlendParameters parameters) {
        // The comparison is by reference, so a different BlendParameters instance with the same
        // contents is still marshalled and posted. Null clears key 65540.
        if (parameters != this.blendParameters) {
            this.blendParameters = parameters;
            if (parameters == null) {
                native_setData(65540, null);
            } else {
                native_setData(65540, parameters.marshall());
            }
            notifier.post(1L);
        }
        return this;
    }

    /**
     * 设置路径&视图
     *
     * @param path           路径
     * @param viewportWidth  视图宽度
     * @param viewportHeight 视图高度
     * @param rect           矩形
     * @return VisualM
     */
    public VisualM setPathAndViewport(String path, int viewportWidth,
                                      int viewportHeight, Rect rect) {
        // Builds a candidate and writes only when the path or any viewport field differs. The
        // stored value is a further copy, so the caller's Rect can change later without affecting
        // the comparison.
        ViewportRect viewport = new ViewportRect(viewportWidth, viewportHeight,
                rect);
        if (!EditorUtils.areEqual(path, getPathValue())
                || !EditorUtils.areEqual(this.viewport, viewport)) {
            // Updates the same source slot (1) that getPathValue reads, so the next call compares
            // against this path.
            setSource(1, 0L, path);
            this.viewport = new ViewportRect(viewport);
            native_setData(65546, this.viewport.toBytes());
            notifier.post(1L);
        }
        return this;
    }

    /**
     * 应用变换
     *
     * @param rotate 度数
     */
    public void applyTransform(int scale, int cancel, int rotate) {
        super.transform(scale, cancel, rotate, true);
    }

    /**
     * 设置原始位置
     */
    public void setOriginAt(int layer, int state, PointF origin) {
        // The only origin setter that notifies; the constructor and refreshState pass false.
        applyState(layer, state, origin, true);
    }

    /**
     * 设置原始位置
     *
     * @param start  开始
     * @param origin 原始
     */
    public void setOrigin(int start, PointF origin) {
        // Uses one value for both layer and index.
        setOriginAt(start, start, origin);
    }

    @Override
    public void onSizeChanged(int width, int height,
                              EnhanceVideoEditor nativeInitializer) {
        // update the origin
        setKeyFrameIndex(false);
        refreshState();
    }

    /**
     * Only for slots below 512. It turns four named floats into extra entries, each written with
     * its slot number and recorded in frameHistory, in the order 65555, 4, 5, 6. Only the from
     * value of each FloatRange is used.
     */
    protected void writeEffects(int type, EffectParams params,
                                ParcelWrapper parcel) {
        if (type < 512) {
            // findFloat returns negative infinity for a missing or non-float entry, so absent keys
            // fail both thresholds. Sharpen and fadeColor need a value above 0; highlights and
            // lightsensation accept anything from -1 upward. Example: highlights -0.5 adds slot 4
            // with -0.5.
            float param = params.findFloat("sharpen");
            if (param > 0)
                prepareParams(65555, new EffectParams(param), parcel, true);
            param = params.findFloat("highlights");
            if (param >= -1)
                prepareParams(4, new EffectParams(param), parcel, true);
            param = params.findFloat("lightsensation");
            if (param >= -1)
                prepareParams(5, new EffectParams(param), parcel, true);
            param = params.findFloat("fadeColor");
            if (param > 0)
                prepareParams(6, new EffectParams(param), parcel, true);
        }
    }

    /**
     * Sets flag 2048, then writes the type as 4 little-endian bytes to key 0; type 3 becomes 03 00
     * 00 00. Key 1 receives the payload only when it has bytes, so null or empty input leaves the
     * previous payload in key 1.
     */
    protected void setNativeBytes(int type, byte[] bytes) {
        addFlag(2048L);
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN).rewind();
        byteBuffer.putInt(type);
        native_setData(0, byteBuffer.array());
        if (bytes != null && bytes.length > 0)
            native_setData(1, bytes);
    }

    @Override
    public void setRectangles(Rect input, Rect output) {
        // In fallbackMode, rectangles are ignored unless they are set from applyOutputRectangle.
        if (fallbackMode && !EditorUtils.isCalledFrom("applyOutputRectangle")) {
            return;
        }
        // After storing the rects, it notifies and then refreshes state, so a geometryListener
        // re-adjusts the origin against the new input and output rects.
        super.setRectangles(input, output);
        notifier.post(1L);
        refreshState();
    }

    @Override
    public void setRectanglesF(RectF input, RectF output) {
        // Unlike setRectangles, this has no fallbackMode guard and does not call refreshState.
        super.setRectanglesF(input, output);
        notifier.post(1L);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // Must read in the same order writeToParcel writes: super's data, then type, then origin.
        // setType is ignored in fallbackMode. The restored origin reaches native storage only on
        // the next applyState or refreshState, and layer and index are not restored.
        super.readFromParcel(in);
        setType(in.readInt());
        origin = (PointF) in.readValue(PointF.class.getClassLoader());
    }

    /**
     * 设置四边形点
     *
     * @param quad 点
     */
    public void setQuad(Quad2 quad) {
        // Clears both quad arrays first. The time of -1 then keeps array 6 empty, so the object
        // ends up with exactly one set of four points.
        clearQuad();
        setQuadAt(quad, -1, 0);
    }

    /**
     * 设置四边形点
     *
     * @param quad  点
     * @param time  时间戳
     * @param index 索引
     * @deprecated
     */
    @Deprecated
    public void setQuadAt(Quad2 quad, int time, int index) {
        // A null quad appends four zero points instead of skipping the write.
        long pt1 = 0, pt2 = 0, pt3 = 0, pt4 = 0;
        if (null != quad) {
            pt1 = quad.packFirst();
            pt2 = quad.packSecond();
            pt3 = quad.packThird();
            pt4 = quad.packFourth();
        }
        // Index -1 appends, so repeated calls without clearQuad accumulate groups of four points.
        native_setArrayData(5, -1, pt1);
        native_setArrayData(5, -1, pt2);
        native_setArrayData(5, -1, pt3);
        native_setArrayData(5, -1, pt4);
        if (time >= 0) {
            // Packs the time into the low 32 bits and the index into the high 32 bits; time 1500
            // with index 2 stores (2L << 32) | 1500.
            native_setArrayData(6, -1, (long) time | ((long) index << 32));
        }
        notifier.post(1L);
    }

    /**
     * 设置剪裁
     *
     * @param clip 剪裁
     */
    void setClipData(ClipData2 clip) {
        // The clip must not be null, since its native value is read directly.
        native_setData(11, clip.getNativeValue());
    }

    /**
     * 设置动画，使用默认 {@link VisualM.Interpolator2#LINER}
     *
     * @param type 类型
     */
    public void setAnimation(AnimationType type) {
        // Goes through applyAnimation with no listener, which clears any geometryListener set
        // earlier.
        setAnimation(type, Interpolator2.LINER);
    }

    /**
     * 设置动画
     *
     * @param type         类型
     * @param interpolator 运动插值器
     */
    public void setAnimation(AnimationType type,
                             Interpolator2 interpolator) {
        applyAnimation(type, interpolator, null);
    }

    @Override
    public void setAnimationType(AnimationType type) {
        setAnimation(type);
    }

    @Override
    public void setAnimationType(AnimationType type, Interpolator2 interpolator) {
        setAnimation(type, interpolator);
    }

    @Override
    public void setVisualList(List<EffectParams> params) {
        setEffects(params);
    }

    @Override
    public void setViewport(int width, int height, EnhanceVideoEditor editor) {
        onSizeChanged(width, height, editor);
    }

    @Override
    public void setCropRects(RectF cropRect, RectF clipRect) {
        setRectanglesF(cropRect, clipRect);
    }

    /** Leaves the group it is in. */
    @Override
    public void unbind() {
        // Does nothing when the object is not in a group.
        if (group != null) {
            group.removeMedia(this);
        }
    }

    /**
     * 设置动画监听者
     *
     * @param type     类型
     * @param listener 运动监听者
     */
    public void setAnimation(AnimationType type, GeometryListener listener) {
        // Passes a null interpolator, so the listener's own interpolator is used, and LINER if
        // that is null too.
        applyAnimation(type, null, listener);
    }

    @Override
    protected void setMediaPath(String path) {
        // Switches to the placeholder only when the path is non-null, does not begin with "main"
        // in any letter case, does not exist, and the placeholder does exist. Otherwise the path
        // goes to super unchanged.
        if (path != null && !path.toLowerCase().startsWith("main")
                && !EnhanceVideoEditor.fileExists(path)
                && EnhanceVideoEditor.fileExists(EnhanceVideoEditor
                .getPlaceholderPath())) {
            MediaConfig config = new MediaConfig();
            EnhanceVideoEditor.getMediaInfo(EnhanceVideoEditor
                    .getPlaceholderPath(), config, null);
            // Takes its size from the placeholder's media info, so geometry matches what will
            // actually be decoded.
            setWidth(config.getWidth());
            setHeight(config.getHeight());
            // Forces type 1 unless the media kind is 5. This must happen before fallbackMode is
            // set, because setType ignores calls afterwards.
            if (getMediaKind() != 5) {
                setType(1);
            }
            LogHelper.warning("AlvaZa(MediaObject)", "Media path " + path
                    + " not exists.");
            // Clears the crop while fallbackMode is still false; later crops are forced to null by
            // applyRect anyway.
            setCrop(null);
            fallbackMode = true;
            path = EnhanceVideoEditor.getPlaceholderPath();

        }
        super.setMediaPath(path);
    }

    /**
     * 设置参数
     *
     * @param effects 参数
     */
    public void setEffects(List<EffectParams> effects) {
        setEffects(effects, true);
    }

    /**
     * 设置参数
     *
     * @param effects 参数
     * @param outer   是否通知更新
     */
    public void setEffects(List<EffectParams> effects, boolean outer) {
        // A null or empty list becomes one empty params on slot 0. The call therefore always
        // clears earlier effects, because the first entry is written with clear set.
        if (effects == null || effects.size() == 0) {
            EffectParams params = new EffectParams();
            params.slot = 0;
            effects = Collections.singletonList(params);
        }
        // The first entry clears and each later entry appends. For a list of slots [3, 7],
        // frameHistory starts with 3, and 3 is what key 4 receives.
        for (int i = 0; i < effects.size(); i++) {
            setParams(effects.get(i).slot, effects.get(i), i == 0);
        }
        // Publishes frameHistory's head and posts only when outer is true.
        setKeyFrameIndex(outer);
    }

    /**
     * 设置脏标记
     *
     * @param on     是否
     * @param notify 是否通知更新
     */
    protected void setFlag512(boolean on, boolean notify) {
        // Changes the flag and notifies only when the state actually changes.
        if (hasFlag512() != on) {
            if (on) {
                addFlag(512);
            } else {
                removeFlag(512);
            }
            if (notify) {
                notifier.post(1L);
            }
        }
    }

    /**
     * 设置标记
     *
     * @param on 标记
     */
    public void setFlag128(boolean on) {
        setFlag128Option(on, true);
    }

    /**
     * 是否选择
     *
     * @param selected 选择
     * @return 对象
     */
    public VisualM setSelected(boolean selected) {
        // Selection is flag 64, and it notifies only on a change.
        return setFlag64(selected, true);
    }

    /**
     * 设置尺寸
     *
     * @param width  宽度
     * @param height 高度
     */
    public void setDimensions(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    /**
     * 获取类型
     *
     * @return 类型
     */
    protected int getType() {
        return type;
    }

    /**
     * 获取层
     *
     * @return 层
     */
    public int getLayer() {
        return layer;
    }

    /**
     * Truncates the long at key 4 to its low 32 bits.
     */
    protected int getLongBits() {
        return (int) native_getLong(4);
    }

    @Override
    public boolean setTimeline(int timelineStart, int timelineEnd) {
        // Resets flagA before passing the timeline to super.
        flagA = false;
        return super.setTimeline(timelineStart, timelineEnd);
    }

    /**
     * 设置是否强制使用槽位 0
     *
     * @param flag 标记
     */
    public void setForceDefaultSlot(boolean flag) {
        // Affects only later setParams calls; effects already written keep their slots.
        this.forceDefaultSlot = flag;
    }

    /**
     * 写入关键帧索引并通知更新
     */
    public VisualM enableFlag() {
        return setKeyFrameIndex(true);
    }

    /**
     * @return 高度
     */
    public int getSuperHeight() {
        return super.getHeight();
    }

    /**
     * 获取组
     *
     * @return 组
     */
    public MGroup getGroup() {
        return group;
    }

    /**
     * 镜像
     *
     * @param horizontal 是否水平
     * @param vertical   垂直
     */
    public void setFlagPairA(boolean horizontal, boolean vertical) {
        // Flag 0x100000 can be on only together with 0x80000. Passing horizontal false clears both
        // whatever vertical is. It always posts, even if nothing changed.
        if (horizontal) {
            addFlag(0x80000);
            if (vertical) {
                addFlag(0x100000);
            } else {
                removeFlag(0x100000);
            }
        } else {
            removeFlag(0x80000);
            removeFlag(0x100000);
        }
        notifier.post(1L);
    }

    @Override
    public float getDisAspectRatio(float aspect) {
        // Uses the input rect's ratio only when the type is 0 and that rect is non-empty; every
        // other case falls back to getAspectRatio.
        Rect rect = getInputRect();
        return (getType() != 0 || rect.isEmpty()) ? getAspectRatio()
                : (rect.width() / (float) rect.height());
    }

    public void setDirty(boolean dirty) {
        setFlag512(dirty, true);
    }

    public void setEffect(int effect) {
        setSingleEffect(effect, null);
    }

    @Override
    public int getWidth() {
        // Any raw rotation not divisible by 180 swaps the axes. A stored 1920x1080 at 90 degrees
        // reports width 1080.
        return getRotationRaw() % 180 == 0 ? getSuperWidth()
                : getSuperHeight();
    }

    /**
     * 设置范围
     *
     * @param origin 范围
     */
    public void setPosition(int origin) {
        // Uses one value for both layer and index, with a centred origin.
        setOrigin(origin, new PointF(0.5f, 0.5f));
    }

    /**
     * 设置镜像
     *
     * @param mirror 是否
     */
    public void setMirror(boolean mirror) {
        // Passing true sets both 0x80000 and 0x100000; passing false clears both.
        setFlagPairA(mirror, true);
    }

    /**
     * 旋转
     *
     * @param degree 角度
     */
    public void setTransform(int degree) {
        // Passes -1 for the first two transform arguments.
        applyTransform(-1, -1, degree);
    }

    public void setFlag256(boolean on) {
        if (on) {
            addFlag(0x100);
        } else {
            removeFlag(0x100);
        }
    }

    @Override
    public int getHeight() {
        // Mirrors getWidth: at 90 or 270 degrees the stored width is returned as the height.
        return getRotationRaw() % 180 == 0 ? getSuperHeight()
                : getSuperWidth();
    }

    public VisualM setType(int type) {
        // Ignored in fallbackMode, so placeholder media keep the type chosen in setMediaPath.
        if (!fallbackMode) {
            this.type = type;
            setProperty(1, type);
        }
        return this;
    }

    /**
     * 设置原始
     *
     * @param start  开始
     * @param origin 范围
     */
    public void setOriginDefault(int start, int origin) {
        // Passes a centred origin, with start as the layer and origin as the index.
        setOriginAt(start, origin, new PointF(0.5f, 0.5f));
    }

    /**
     * 获取范围
     *
     * @return 范围
     */
    protected Rect getBounds() {
        return getCrop();
    }

    /**
     * 获取动画类型
     *
     * @return 动画类型
     */
    public AnimationType getAnimationType() {
        // Keeps only the low 16 bits of key 13. An out-of-range ordinal maps to STATIC through
        // valueOf(int).
        return AnimationType.valueOf(native_getInteger(13) & 0x0000FFFF);
    }

    /**
     * 设置参数
     *
     * @param type  类型
     * @param param 参数
     * @return VisualM
     */
    public VisualM setParamsAt(int type, EffectParams param) {
        return setParams(type, param, false);
    }

    public VisualM setParams(int type, EffectParams param) {
        return setParamsAt(type, param);
    }

    public void setOrigin(int start, int origin) {
        setOriginDefault(start, origin);
    }

    protected int applyParams(int type, EffectParams params) {
        // Builds into a fresh parcel without clearing. Unlike updateParams, it does not store that
        // parcel to key 65537, so only frameHistory and the returned slot remain afterwards.
        return applyParams(type, params, ParcelWrapper.obtain(), false);
    }

    /**
     * 关键帧指示
     *
     * @param dirty 是否通知更新
     * @return 对象
     */
    public VisualM setKeyFrameIndex(boolean dirty) {
        // An empty history writes 0. After setEffects with slot 3 first, key 4 holds 3.
        native_setData(4, frameHistory.size() > 0 ? frameHistory.get(0)
                : 0L);
        if (dirty)
            notifier.post(1L);

        return this;
    }

    /**
     * 设置裁边框
     *
     * @param crop 裁边框
     */
    public void setCrop(Rect crop) {
        // Passes no output rect. applyRect may still derive one from the crop when an animation is
        // set.
        applyRect(crop, null);
    }

    public void setPath(String path) {
        setSource(1, 0L, path);
    }

    /**
     * 设置镜像配对
     *
     * @param vertical 垂直
     * @param pair     配对
     */
    public void setFlagPairB(boolean vertical, boolean pair) {
        // Same pattern as setFlagPairA: flag 0x20000 can be on only together with 0x10000, and the
        // method always posts.
        if (vertical) {
            addFlag(0x10000);
            if (pair) {
                addFlag(0x20000);
            } else {
                removeFlag(0x20000);
            }
        } else {
            removeFlag(0x10000);
            removeFlag(0x20000);
        }
        notifier.post(1L);
    }

    /**
     * 是否脏的
     *
     * @return 是否
     */
    public boolean hasFlag512() {
        return hasFlag(512);
    }

    /**
     * 获取旋转值
     *
     * @return 旋转
     */
    public int getRotationRaw() {
        return native_getInteger(20);
    }

    /**
     * 清除四边形点
     *
     * @deprecated Once quad-points are set, they cannot be unset individually
     * , unless calling this method.
     */
    @Deprecated
    public void clearQuad() {
        // Removes both the point array and the time array, so no stale timed entries remain.
        native_removeArrayData(5);
        native_removeArrayData(6);
    }

    /**
     * 获取裁边框
     *
     * @return 裁边框
     */
    public Rect getCrop() {
        // Decodes key 16, which applyRect writes; a cleared crop is stored as 0.
        return unpackRect(native_getLong(16));
    }

    public void setIndex(int index) {
        // Writes key 21, the same key getRotationNative reads.
        native_setData(21, index);
        notifier.post(1L);
    }

    public void setFlagPair(boolean pair) {
        setFlagPairB(pair, true);
    }

    @Override
    public void release() {
        // Leaves the group before the native side is released.
        if (group != null)
            group.removeMedia(this);
        super.release();
    }

    /**
     * 设置单一参数
     *
     * @param slot   插槽
     * @param params 参数
     */
    public void setSingleEffect(int slot, EffectParams params) {
        // Overwrites the slot on the params object passed in, and replaces every existing effect
        // with this single one.
        if (params == null) {
            params = new EffectParams();
        }
        params.slot = slot;
        setEffects(Collections.singletonList(params));
    }

    /**
     * 设置矩形
     *
     * @param rect 矩形
     */
    public void setRect(Rect rect) {
        // Goes through setRectangles, so the fallbackMode guard applies.
        setRectangles(rect, null);
    }

    /**
     * 设置裁剪矩形
     *
     * @param input  输入矩形
     * @param output 输出矩形
     */
    public void applyRect(Rect input, Rect output) {
        // In fallbackMode both rects are forced to null, so keys 16 and 17 become 0.
        if (fallbackMode) {
            input = null;
            output = null;
        }

        native_setData(16, input == null ? 0L : packRect(input));
        // The check reads key 13, so the order of calls matters: set the animation before the
        // crop. With MOVE and a crop of (0,0,100,100) and no output, key 17 receives the same
        // rect.
        if (getAnimationType().ordinal() > AnimationType.STATIC.ordinal()
                && input != null && !input.isEmpty()
                && (output == null || output.isEmpty())) {
            output = new Rect(input);
        }
        native_setData(17, output == null ? 0L : packRect(output));
        notifier.post(1L);
    }

    public void setRectF(RectF crop) {
        setRectanglesF(crop, null);
    }

    void setClipRef(ClipData2 clip) {
        native_setData(12, clip.getNativeValue());
    }

    /**
     * Always posts when notify is true, even if the flag did not change.
     */
    protected void setFlag128Option(boolean pos, boolean notify) {
        if (pos) {
            addFlag(0x80);
        } else {
            removeFlag(0x80);
        }
        if (notify) {
            notifier.post(1);
        }
    }

    /**
     * 设置浮点数
     *
     * @param type  类型
     * @param value 值
     * @return 是否
     */
    public boolean setFloatValue(int type, float value) {
        // Succeeds only when flag 0x100 is set and the code is 65547 or 65548; anything else
        // returns false and writes nothing.
        if (!hasFlag(0x100)
                || (type != 65547 && type != 65548)) {
            return false;
        }
        if (Float.isNaN(value)) {
            value = 0.45f;
        }
        // The code goes in the low bits and value times 100, truncated, in the high 32 bits. Code
        // 65547 with 0.5 stores (50L << 32) | 65547.
        setProperty(2, type | ((long) (value * 100.0f) << 32));
        // Rewrites key 4 with its own low 32 bits after the property change.
        native_setData(4, getLongBits());
        return true;
    }

    public VisualM setFlagOne(boolean y) {
        if (y) {
            addFlag(0x1);
        } else {
            removeFlag(0x1);
        }
        return this;
    }

    /**
     * @return 宽度
     */
    public int getSuperWidth() {
        return super.getWidth();
    }

    int getClipRef() {
        return native_getInteger(12);
    }

    public Rect getInputRect() {
        // Decodes key 14; the output rect comes from key 15, while applyRect writes keys 16 and
        // 17.
        return unpackRect(native_getLong(14));
    }

    public Rect getOutputRect() {
        return unpackRect(native_getLong(15));
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes super's data, then type, then origin, matching readFromParcel.
        super.writeToParcel(out, flags);
        out.writeInt(type);
        out.writeValue(origin);
    }

    public VisualM setEnabled(boolean enabled) {
        // Does not notify; it takes effect on the next clearing setParams.
        this.enabled = enabled;
        return this;
    }

    /**
     * 关键帧
     */
    public static class KeyFrame implements Parcelable {
        /**
         * The comments below give the order in which these fields are parceled and marshalled.
         * point and value are never parceled.
         */
        private RectF bounds;
        private RectF rect;
        private long time;
        private PointF center;
        private PointF point;
        private float value;
        private int mode;
        private int param;
        private AnimationType animation;
        private Interpolator2 interpolator;

        private Quad2 quad;

        /**
         * 关键帧
         */
        public KeyFrame(long time, PointF point, float value) {
            // Starts from defaults: centred origin, MOVE, LINER and a NaN value. setPointAndValue
            // then fills in the rest.
            this.center = new PointF(0.5f, 0.5f);
            animation = AnimationType.MOVE;
            interpolator = Interpolator2.LINER;
            this.point = new PointF();
            this.value = Float.NaN;
            this.time = time;
            setPointAndValue(point, value);
        }

        public KeyFrame(long time, RectF rect, int mode) {
            this(time, rect, mode, null);
        }

        /**
         * 关键帧
         */
        public KeyFrame(long time, RectF rect, int mode, PointF center) {
            this.center = new PointF(0.5f, 0.5f);
            animation = AnimationType.MOVE;
            interpolator = Interpolator2.LINER;
            this.point = new PointF();
            this.value = Float.NaN;
            this.time = time;
            this.rect = rect;
            this.mode = mode;
            // Replaces the centred default with the argument, so the three-argument form leaves
            // center null.
            this.center = center;
        }

        public KeyFrame(long time, Quad2 quad) {
            this.center = new PointF(0.5f, 0.5f);
            animation = AnimationType.MOVE;
            interpolator = Interpolator2.LINER;
            this.point = new PointF();
            this.value = Float.NaN;
            this.time = time;
            setQuad(quad);
        }

        /**
         * Reads in the same order as writeToParcel. point and value are not in the parcel, so a
         * restored frame has a NaN value.
         */
        protected KeyFrame(Parcel in) {
            this.center = new PointF(0.5f, 0.5f);
            animation = AnimationType.MOVE;
            interpolator = Interpolator2.LINER;
            this.point = new PointF();
            this.value = Float.NaN;
            time = in.readLong();
            param = in.readInt();
            mode = in.readInt();
            center = in.readParcelable(PointF.class.getClassLoader());
            bounds = in.readParcelable(RectF.class.getClassLoader());
            rect = in.readParcelable(RectF.class.getClassLoader());
            animation = AnimationType.valueOf(in.readInt());
            interpolator = Interpolator2.valueOf(in.readInt());
            quad = in.readParcelable(Quad2.class.getClassLoader());
        }

        public static final Creator<KeyFrame> CREATOR = new Creator<KeyFrame>() {
            @Override
            public KeyFrame createFromParcel(Parcel in) {
                return new KeyFrame(in);
            }

            @Override
            public KeyFrame[] newArray(int size) {
                return new KeyFrame[size];
            }
        };

        public float getValue() {
            return value;
        }

        /**
         * Sets param, which is written right after time in both serializations.
         */
        public KeyFrame setExtra(int param0) {
            param = param0;
            return this;
        }

        /**
         * 设置点&值
         *
         * @param point 点
         * @param value 值
         * @return 关键帧
         */
        public KeyFrame setPointAndValue(PointF point, float value) {
            // Returns early only when the point matches and the value is equal and not NaN. A NaN
            // value therefore always falls through.
            if (this.point.equals(point) && this.value == value
                    && !Float.isNaN(this.value))
                return this;

            if (point != null) {
                this.point = new PointF(point.x, point.y);
            }
            // Caps the value at one million.
            this.value = Float.isNaN(value) ? Float.NaN : Math.min(10.0E5f,
                    value);
            if (rect == null) {
                rect = new RectF();
            }
            if (!Float.isNaN(this.value)) {
                // Encodes the point as left and top and the value times 1000 as right and bottom.
                // Point (0.2, 0.3) with value 1.5 gives (0.2, 0.3, 1500, 1500).
                rect.set(this.point.x, this.point.y, this.value * 1000.0f,
                        this.value * 1000.0f);
            }
            return this;
        }

        /**
         * 设置四边形点
         *
         * @param quad 点
         * @return 关键帧
         */
        public KeyFrame setQuad(Quad2 quad) {
            // Stores a new Quad2 built from the argument rather than the argument itself.
            this.quad = new Quad2(quad);
            return this;
        }

        /**
         * Writes time, param, mode, center, bounds, rect and the two ordinals. With a quad, its
         * four points follow; without one, only a single null point is written.
         */
        protected void writeTo(ParcelWrapper parcel) {
            parcel.write(time);
            parcel.write(param);
            parcel.write(mode);
            parcel.write(center);
            parcel.write(bounds);
            parcel.write(rect);
            parcel.write(animation.ordinal());
            parcel.write(interpolator.ordinal());
            PointF quadBounds = null;
            if (quad != null) {
                parcel.write(quad.getFirst());
                parcel.write(quad.getSecond());
                parcel.write(quad.getThird());
                quadBounds = quad.getFourth();
            }
            parcel.write(quadBounds);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public KeyFrame setMode(int mode) {
            this.mode = mode;
            return this;
        }

        /**
         * Order must match the Parcel constructor: time, param, mode, center, bounds, rect,
         * animation, interpolator, quad.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(time);
            dest.writeInt(param);
            dest.writeInt(mode);
            dest.writeParcelable(center, flags);
            dest.writeParcelable(bounds, flags);
            dest.writeParcelable(rect, flags);
            dest.writeInt(animation.ordinal());
            dest.writeInt(interpolator.ordinal());
            dest.writeParcelable(quad, flags);
        }
    }

    /**
     * 动画类型
     */
    public enum AnimationType {
        /**
         * 无运动模式
         */
        STATIC,
        /**
         * 移动模式
         */
        MOVE,
        /**
         * 放大模式
         */
        ZOOM_IN,
        /**
         * 缩小模式
         */
        ZOOM_OUT,
        /**
         * 淡入模式
         */
        FADE_IN,
        /**
         * 淡出模式
         */
        FADE_OUT,
        /**
         * 扩张模式
         */
        EXPAND,
        /**
         * 滑动模式
         */
        SCROLL,
        /**
         * 抖动模式
         */
        SHAKE,
        /**
         * 延展模式
         */
        STRETCH;

        /**
         * 获得 AnimationType 对象
         *
         * @param value 序列
         * @return AnimationType
         */
        public static AnimationType valueOf(int value) {
            // Ordinals are what key 13 and the parcels store, so the order of the constants fixes
            // the meaning of saved values. Inputs outside 0 to 9, such as -1 or 10, give STATIC.
            if (value >= 0 && value < values().length) {
                return values()[value];
            }
            return STATIC;
        }
    }

    /**
     * 插值器，用于动画推进
     */
    public enum Interpolator2 {
        /**
         * 平稳
         */
        LINER,
        /**
         * 先加速后减速
         */
        ACCELERATE_DECELERATE,
        /**
         * 始终加速
         */
        ACCELERATE,
        /**
         * 始终减速
         */
        DECELERATE,
        /**
         * 周期
         */
        CYCLE;

        /**
         * Same scheme over the five constants; anything outside 0 to 4 gives LINER, which has
         * ordinal 0.
         */
        public static Interpolator2 valueOf(int value) {
            if (value >= 0 && value < values().length) {
                return values()[value];
            }
            return LINER;
        }
    }

    /**
     * Value type that setPathAndViewport compares and marshals into key 65546.
     */
    private static class ViewportRect {
        private Rect rect;
        private int mode;
        private int subMode;

        public ViewportRect(int width, int height, Rect rect) {
            // mode receives the width and subMode the height.
            this.mode = width;
            this.subMode = height;
            // Copies the rect so the stored viewport is not tied to the caller's object.
            this.rect = new Rect(rect);
        }

        public ViewportRect(ViewportRect value) {
            this(value.mode, value.subMode, value.rect);
        }

        /**
         * Marshals mode, subMode and rect in that order, and recycles the wrapper in finally even
         * after marshall returns.
         */
        byte[] toBytes() {
            ParcelWrapper parcel = ParcelWrapper.obtain();
            try {
                parcel.write(mode);
                parcel.write(subMode);
                parcel.write(rect);
                return parcel.marshall();
            } finally {
                parcel.recycle();
            }
        }

        @Override
        public boolean equals(Object obj) {
            // super.equals is Object's identity test; fields are compared only when the objects
            // differ.
            if (super.equals(obj))
                return true;
            if (obj == null || getClass() != obj.getClass())
                return false;
            ViewportRect that = (ViewportRect) obj;
            return EditorUtils.areEqual(that.rect, rect)
                    && that.mode == mode && that.subMode == subMode;
        }
    }

    private static class PointsRange extends ValueRange<PointF[]> {

        /**
         * Holds only a from value. writeTo then writes a null to and 0 as the interpolator code.
         */
        PointsRange(PointF[] from) {
            super(from, null, null);
        }

    }

    private static class ByteRange extends ValueRange<byte[]> {

        /**
         * The byte array is kept as from, with no to and no interpolator.
         */
        ByteRange(byte[] from) {
            super(from, null, null);
        }
    }

    private static class RectFRange extends ValueRange<RectF> {

        RectFRange(RectF from, RectF to, Interpolator2 interpolator) {
            super(from, to, interpolator);
        }
    }

    private static class PointFRange extends ValueRange<PointF> {

        PointFRange(PointF from, PointF to, Interpolator2 interpolator) {
            super(from, to, interpolator);
        }

    }

    private static class RectRange extends ValueRange<Rect> {

        RectRange(Rect from, Rect to, Interpolator2 interpolator) {
            super(from, to, interpolator);
        }

    }

    private static class PointRange extends ValueRange<Point> {

        PointRange(Point from, Point to, Interpolator2 interpolator) {
            super(from, to, interpolator);
        }

    }

    private static class IntRange2 extends ValueRange<Integer> {

        IntRange2(int from, int to, Interpolator2 interpolator) {
            super(from, to, interpolator);
        }

    }

    private static class IntValueRange extends ValueRange<Integer> {
        IntValueRange(int from, int to, Interpolator2 interpolator) {
            super(from, to, interpolator);
            // Mode 1 is what distinguishes these entries from IntRange2 in the output, because
            // both carry Integer values.
            setMode(1);
        }
    }

    private static class FloatRange extends ValueRange<Float> {

        FloatRange(float from, float to, Interpolator2 interpolator) {
            super(from, to, interpolator);
        }

    }

    /**
     * Each entry is written as from, to, the interpolator ordinal (0 when null, which matches
     * LINER) and mode.
     */
    private static class ValueRange<T> {
        private T from, to;
        private int mode;
        private Interpolator2 interpolator;

        ValueRange(T from, T to, Interpolator2 interpolator) {
            this.interpolator = interpolator;
            this.from = from;
            this.to = to;
        }

        public ValueRange<T> setMode(int mode) {
            this.mode = mode;
            return this;
        }

        /**
         * findFloat reads only this from value.
         */
        public T getFrom() {
            return from;
        }

        public void writeTo(ParcelWrapper parcel) {
            parcel.write(from);
            parcel.write(to);
            parcel.write(interpolator != null ? interpolator
                    .ordinal() : 0);
            parcel.write(mode);
        }
    }

    /**
     * 参数
     */
    public static final class EffectParams {
        /**
         * Read by setEffects to choose the slot for each entry in a list.
         */
        public int slot;
        private int level, tag;
        private int flags;
        private int secondary;
        /**
         * Not final, because removeAdjustments and keepAdjustments replace the whole map instead
         * of deleting keys.
         */
        private HashMap<String, ValueRange<?>> values = new HashMap<String, VisualM.ValueRange<?>>();
        /**
         * Only the path keys and "ffmpegFilter" reach the output; other strings are stored but
         * never written.
         */
        private final HashMap<String, String> strings = new HashMap<String, String>();

        /**
         * 参数
         */
        public EffectParams() {
            // NaN is ignored by put, so a default-built instance has no values.
            this(Float.NaN);
        }

        /**
         * 参数
         *
         * @param value 整形值
         */
        public EffectParams(int value) {
            // Stores from and to as equal integers under "default".
            this(value, value);
        }

        /**
         * 开始值&结束值
         *
         * @param from 开始
         * @param to   结束
         */
        public EffectParams(int from, int to) {
            put("default", from, to);
        }

        /**
         * 浮点值
         *
         * @param value 值
         */
        public EffectParams(float value) {
            this(value, value, Interpolator2.LINER);
        }

        /**
         * 坐标
         *
         * @param rect 坐标
         */
        public EffectParams(RectF rect) {
            put("default", rect);
        }

        /**
         * 开始值&结束值
         *
         * @param from         开始
         * @param to           结束
         * @param interpolator 插值器
         */
        public EffectParams(float from, float to, Interpolator2 interpolator) {
            put(from, to, interpolator);
        }

        /**
         * 设置
         *
         * @param param 参数
         */
        public EffectParams(EffectParams param) {
            // Copies the entries of both maps, but the ValueRange objects themselves are shared.
            // id, effectId, maskId, owner and type are not copied.
            this();
            values.putAll(param.values);
            strings.putAll(param.strings);
            this.level = param.level;
            this.secondary = param.secondary;
            this.flags = param.flags;
            this.tag = param.tag;
            slot = param.slot;
        }

        public EffectParams put(float value) {
            return put(value, value, Interpolator2.LINER);
        }

        public EffectParams put(float from, float to,
                                Interpolator2 interpolator) {
            return put("default", from, to, interpolator);
        }

        /**
         * 设置槽位
         *
         * @param slot 槽位
         * @return 参数
         */
        public EffectParams setSlot(int slot) {
            this.slot = slot;
            return this;
        }

        public EffectParams setFlags(int sub, int swap) {
            // ORs the low 16 bits of sub and then swap shifted left by 16 into flags, never
            // clearing bits. sub 0x12345 with swap 3 on empty flags gives 0x32345. Bits of swap
            // above 15 shift out of the int.
            this.flags = (sub & 0x0000FFFF) | flags;
            this.flags = flags | (swap << 16);
            return this;
        }

        /**
         * 添加浮点
         *
         * @param name  名称
         * @param value 值
         * @return 参数
         */
        public EffectParams put(String name, float value) {
            return put(name, value, value, Interpolator2.LINER);
        }

        /**
         * 添加浮点
         *
         * @param name  名称
         * @param from  从
         * @param to    到
         * @return 参数
         */
        public EffectParams put(String name, float from, float to) {
            return put(name, from, to, Interpolator2.LINER);
        }

        /**
         * 添加浮点
         *
         * @param name         名称
         * @param from         从
         * @param to           到
         * @param interpolator 插值器
         * @return 参数
         */
        public EffectParams put(String name, float from, float to,
                                Interpolator2 interpolator) {
            // A NaN from leaves any existing entry for the name untouched.
            if (Float.isNaN(from)) {
                return this;
            }

            // A NaN to becomes from, giving a constant range.
            if (Float.isNaN(to)) {
                to = from;
            }
            values.put(name, new FloatRange(from, to, interpolator));
            return this;
        }

        /**
         * 添加整形
         *
         * @param name  名称
         * @param value 值
         * @return 参数
         */
        public EffectParams put(String name, int value) {
            return put(name, value, value, Interpolator2.LINER);
        }

        /**
         * 添加整形
         *
         * @param name  名称
         * @param from  从
         * @param to    到
         * @return 参数
         */
        public EffectParams put(String name, int from, int to) {
            return put(name, from, to, Interpolator2.LINER);
        }

        /**
         * 添加整形
         *
         * @param name         名称
         * @param from         从
         * @param to           到
         * @param interpolator 插值器
         * @return 参数
         */
        public EffectParams put(String name, int from, int to,
                                Interpolator2 interpolator) {
            // IntRange2 keeps mode 0.
            values.put(name, new IntRange2(from, to, interpolator));
            return this;
        }

        /**
         * 添加坐标
         *
         * @param name 名称
         * @param from 从
         * @return 参数
         */
        public EffectParams put(String name, Point from) {
            // Stores only the start point, with a null end.
            return put(name, from, null, Interpolator2.LINER);
        }

        /**
         * 添加坐标
         *
         * @param name         名称
         * @param from         从
         * @param to           到
         * @param interpolator 插值器
         * @return 参数
         */
        public EffectParams put(String name, Point from, Point to,
                                Interpolator2 interpolator) {
            values.put(name, new PointRange(from, to, interpolator));
            return this;
        }

        /**
         * 添加坐标
         *
         * @param name 名称
         * @param from 从
         * @return 参数
         */
        public EffectParams put(String name, PointF from) {
            return put(name, from, null, Interpolator2.LINER);
        }

        /**
         * 添加坐标
         *
         * @param name 名称
         * @param from 从
         * @param to   到
         * @return 参数
         */
        public EffectParams put(String name, PointF from, PointF to) {
            return put(name, from, to, Interpolator2.LINER);
        }

        /**
         * 添加坐标
         *
         * @param name         名称
         * @param from         从
         * @param to           到
         * @param interpolator 插值器
         * @return 参数
         */
        public EffectParams put(String name, PointF from, PointF to,
                                Interpolator2 interpolator) {
            values.put(name, new PointFRange(from, to, interpolator));
            return this;
        }

        /**
         * 添加范围
         *
         * @param name 名称
         * @param from 从
         * @return 参数
         */
        public EffectParams put(String name, Rect from) {
            return put(name, from, null, Interpolator2.LINER);
        }

        /**
         * 添加范围
         *
         * @param name         名称
         * @param from         从
         * @param to           到
         * @param interpolator 插值器
         * @return 参数
         */
        public EffectParams put(String name, Rect from, Rect to,
                                Interpolator2 interpolator) {
            values.put(name, new RectRange(from, to, interpolator));
            return this;
        }

        /**
         * 添加范围
         *
         * @param name 名称
         * @param from 从
         * @return 参数
         */
        public EffectParams put(String name, RectF from) {
            return put(name, from, null, Interpolator2.LINER);
        }

        /**
         * 添加范围
         *
         * @param name         名称
         * @param from         从
         * @param to           到
         * @param interpolator 插值器
         * @return 参数
         */
        public EffectParams put(String name, RectF from, RectF to,
                                Interpolator2 interpolator) {
            values.put(name, new RectFRange(from, to, interpolator));
            return this;
        }

        /**
         * 添加字符串
         *
         * @param name   名称
         * @param string 字符串
         * @return 参数
         */
        public EffectParams put(String name, String string) {
            strings.put(name, string);
            return this;
        }

        /**
         * 添加字节数组
         *
         * @param name  名称
         * @param bytes 字节数组
         * @return 参数
         */
        public EffectParams put(String name, byte[] bytes) {
            // Stores the bytes as the from value, with no to and no interpolator.
            values.put(name, new ByteRange(bytes));
            return this;
        }

        /**
         * 添加坐标点
         *
         * @param name 名称
         * @param from 坐标点
         * @return 参数
         */
        public EffectParams put(String name, PointF[] from) {
            values.put(name, new PointsRange(from));
            return this;
        }

        /**
         * 设置或清除标记 0x10
         *
         * @param portrait 是否设置
         */
        public EffectParams setFlag16(boolean portrait) {
            // Sets or clears the 0x10 bit through addFlags and removeFlags.
            if (portrait) {
                addFlags(0x10);
            } else {
                removeFlags(0x10);
            }
            return this;
        }

        /**
         * Keeps every key except the eleven adjustment names. strings, flags and levels are
         * untouched.
         */
        void removeAdjustments() {
            HashMap<String, VisualM.ValueRange<?>> copy = new HashMap<String, VisualM.ValueRange<?>>();
            for (String k : values.keySet()) {
                if (!(k.equals("brightness") || k.equals("contrast")
                        || k.equals("exposure") || k.equals("saturation")
                        || k.equals("temperature") || k.equals("tint")
                        || k.equals("feather") || k.equals("sharpen")
                        || k.equals("highlights") || k.equals("lightsensation") || k
                        .equals("fadeColor"))) {
                    copy.put(k, values.get(k));
                }
            }
            values = copy;
        }

        /**
         * Writes flags, tag, level, secondary and the entry count, then a name and a range for
         * each entry, then the chosen path, then ffmpegFilter. HashMap iteration order is
         * unspecified, so the order of entries can differ between runs.
         */
        public void writeTo(ParcelWrapper parcel) {
            parcel.write(flags);
            parcel.write(tag);
            parcel.write(level);
            parcel.write(secondary);
            parcel.write(values.size());
            for (String name : values.keySet()) {
                ValueRange<?> value = values.get(name);
                if (null != value) {
                    parcel.write(name);
                    value.writeTo(parcel);
                } else {
                    // A null range still writes a null name and a zero float range, so the count
                    // written above stays accurate.
                    parcel.write((String) null);
                    new FloatRange(0f, 0f, Interpolator2.LINER).writeTo(parcel);
                }
            }
            // write the path
            parcel.write(findPath());
            parcel.write(strings.get("ffmpegFilter"));
        }

        /**
         * 删除配置
         *
         * @param flags 配置
         * @return 参数
         */
        public EffectParams removeFlags(int flags) {
            // Clears any bits, including the high 16 that only setFlags can set.
            this.flags &= ~flags;
            return this;
        }

        EffectParams copy() {
            return new EffectParams(this);
        }

        /**
         * 添加配置
         *
         * @param flags 配置项
         * @return 参数
         */
        public EffectParams addFlags(int flags) {
            // Masks to the low 16 bits, so addFlags(0x10010) adds only 0x10.
            this.flags = (flags & 0xFFFF) | this.flags;
            return this;
        }

        /**
         * 设置标记
         *
         * @param tag 标记
         * @return 参数
         */
        public EffectParams setTag(int tag) {
            this.tag = tag;
            return this;
        }

        /**
         * 参数
         *
         * @param level     层级
         * @param secondary 次级值
         * @return 参数
         */
        public EffectParams setLevels(int level, int secondary) {
            this.level = level;
            this.secondary = secondary;
            return this;
        }

        public int id, effectId, maskId;
        private Object owner;
        public EffectParams setOwner(Object owner) { this.owner = owner; return this; }
        public EffectParams addFlag(int flag) { return addFlags(flag); }
        public EffectParams addParam(float value) { return put(value); }
        public EffectParams addParam(String name, float from, float to) { return put(name, from, to); }
        public EffectParams addParam(String name, int value) { return put(name, value); }
        public EffectParams addParam(String name, String value) { return put(name, value); }
        public EffectParams put(int from, int to) { return put("default", from, to); }
        public EffectParams setBlendFunc(int sub, int swap) { return setFlags(sub, swap); }
        public EffectParams setRange(int sub, int swap) { return setFlags(sub, swap); }
        public EffectParams setLimits(int sub, int swap) { return setFlags(sub, swap); }
        public EffectParams setColor(String name, int color) { return put(name, color); }
        public EffectParams setColorTransition(String name, int from, int to) { return put(name, from, to); }
        public EffectParams setFloat(String name, float value) { return put(name, value); }
        public EffectParams setFloatTransition(String name, float from, float to) { return put(name, from, to); }
        public EffectParams setPoint(String name, PointF value) { return put(name, value); }
        public EffectParams setPointTransition(String name, PointF from, PointF to) { return put(name, from, to); }
        public EffectParams setTimeRange(int start, int end) { return setLevels(start, end); }
        /**
         * Keeps the current level and sets secondary to level plus duration; level 1000 with
         * duration 500 gives (1000, 1500).
         */
        public EffectParams setDuration(int duration) { return setLevels(level, level + duration); }
        public EffectParams setCycleDuration(int duration) { return put("cycleDuration", duration); }
        public void write(ParcelWrapper parcel) { writeTo(parcel); }

        /**
         * 添加int类型名称
         *
         * @param name 名称
         * @param from 从
         * @return 参数
         */
        public EffectParams putIntValue(String name, int from) {
            // Passes a null interpolator, which writeTo emits as code 0.
            return putIntValue(name, from, from, null);
        }

        /**
         * 添加int类型名称
         *
         * @param name   名称
         * @param from   从
         * @param to     到
         * @return 参数
         */
        public EffectParams putIntValue(String name, int from, int to) {
            return putIntValue(name, from, to, null);
        }

        /**
         * 添加int类型名称
         *
         * @param name         名称
         * @param from         从
         * @param to           到
         * @param interpolator 插值器
         * @return 参数
         */
        public EffectParams putIntValue(String name, int from, int to,
                                        Interpolator2 interpolator) {
            values.put(name, new IntValueRange(from, to, interpolator));
            return this;
        }

        /**
         * Only FloatRange entries count. After put("sharpen", 1), which stores an IntRange2, this
         * returns negative infinity and writeEffects skips sharpen.
         */
        private float findFloat(String name) {
            if (values.containsKey(name)
                    && values.get(name) instanceof FloatRange) {
                return ((FloatRange) values.get(name)).getFrom();
            }
            return Float.NEGATIVE_INFINITY;
        }

        /**
         * Only the first key present, in this order, is written. Any others set at the same time
         * are dropped from the output.
         */
        private String findPath() {
            String name;
            if (strings.containsKey("acvfitlerpath")) {
                name = "acvfitlerpath";
            } else if (strings.containsKey("lookupfilterpath")) {
                name = "lookupfilterpath";
            } else if (strings.containsKey("path_resource")) {
                name = "path_resource";
            } else if (strings.containsKey("stringshader")) {
                name = "stringshader";
            } else {
                return null;
            }
            return strings.get(name);
        }

        /**
         * Keeps only the eleven adjustment names, zeroes level and secondary, and clears strings,
         * so no path or ffmpegFilter is written. flags and tag are kept.
         */
        void keepAdjustments() {
            HashMap<String, ValueRange<?>> copy = new HashMap<String, ValueRange<?>>();
            for (String k : values.keySet()) {
                if (k.equals("brightness") || k.equals("contrast")
                        || k.equals("exposure") || k.equals("saturation")
                        || k.equals("temperature") || k.equals("tint")
                        || k.equals("sharpen") || k.equals("highlights")
                        || k.equals("lightsensation") || k.equals("fadeColor")
                        || k.equals("feather")) {
                    copy.put(k, values.get(k));
                }
            }
            setLevels(0, 0);
            values = copy;
            strings.clear();
        }
        int type;
}
}

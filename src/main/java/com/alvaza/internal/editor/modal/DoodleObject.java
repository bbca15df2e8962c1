/*
 * Lets callers configure a doodle (drawing board) media object whose brush and canvas state live
 * in native code. Each setter serializes its arguments into a ParcelWrapper and hands the bytes to
 * native_setData, most of them through sendData, which prefixes an int sub-key. Nested builders
 * (PaintSettings, the BrushBase family, GrainTexture, SensorOption) keep brush definitions in Java
 * fields, and their fillMap methods flatten them into nested string-keyed maps that
 * setPaintSettings and StrokeBrushOption write out. BrushOption subclasses write a kind/subKind
 * header followed by their own fields, either into a caller's parcel or as standalone bytes
 * through serialize. Parceling stores the native state as one byte array after the superclass
 * data.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alvaza.graphics.Path;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.LogHelper;
import com.alvaza.internal.editor.utils.ParcelWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 涂鸦对象
 */
@SuppressWarnings("WeakerAccess")
public final class DoodleObject extends VisualM {
    /**
     * Rebuilds objects through the private Parcel constructor, so the field order that
     * writeToParcel writes is the order readFromParcel must read.
     */
    public static final Parcelable.Creator<DoodleObject> CREATOR = new Parcelable.Creator<DoodleObject>() {
        @Override
        public DoodleObject createFromParcel(Parcel source) {
            return new DoodleObject(source);
        }

        @Override
        public DoodleObject[] newArray(int size) {
            return new DoodleObject[size];
        }
    };
    /**
     * Mirrors the last value accepted by setPositionAndSize; the change check there and the copy
     * constructor read it.
     */
    private PointF position = new PointF();
    /**
     * Brush area size, capped at 1000000 by setPositionAndSize; it is 0 until the constructor's
     * first call.
     */
    private float size;
    /**
     * Created lazily by setKeyFrames and holds a copy of the last list sent, never the caller's
     * list itself.
     */
    private ArrayList<KeyFrame> keyFrames;

    /**
     * Starts with flag bit 1 cleared, the same state setEnabled(false) leaves. Because size is
     * still 0 at this point, the call with size 1 is not short-circuited, so native code receives
     * the initial rectangle 0, 0, 1000, 1000.
     */
    public DoodleObject() {
        super();
        clearFlag(1L);
        setPositionAndSize(new PointF(0, 0), 1);
    }

    /**
     * All state, including the native byte array, is restored by readFromParcel rather than by
     * field initialization.
     */
    private DoodleObject(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Besides whatever super(other) copies, takes position and size from the other object; no
     * native call or dirty mark happens here.
     */
    public DoodleObject(DoodleObject other) {
        super(other);
        position.set(other.position);
        size = other.size;
    }

    /**
     * Set the basic parameters of the drawing board
     *
     * @param key 1: brush color, 2: brush shadow color, 3: reset drawing board
     * @param r   red
     * @param g   green
     * @param b   blue
     */
    private void setParams(int key, float r, float g, float b) {
        // Payload is the int key followed by three floats, sent as sub-key 2. Keys 1, 2 and 3 come
        // from setColor, setShadowColor and reset, and reset sends zeros for the colour values.
        ParcelWrapper p = ParcelWrapper.obtain();
        try {
            p.writeInt(key);
            p.writeFloat(r).writeFloat(g).writeFloat(b);
            sendData(2, p.marshall());
        } finally {
            // Recycling in finally returns the wrapper even when sendData throws.
            p.recycle();
        }
    }

    /**
     * 角度转弧度
     */
    private static float toRadians(float degrees) {
        // 0.017453292 is about pi/180, so 90 degrees gives about 1.5708. BrushBase, GrainTexture
        // and StrokeBrushOption store degrees and convert only when writing.
        return degrees * 0.017453292F;
    }

    @Override
    protected int getMediaType() {
        return 10;
    }

    /**
     * 设置 画笔尺寸
     *
     * @param size 画笔尺寸,最小为1
     * @return 涂鸦对象
     */
    public DoodleObject setSize(float size) {
        // Sizes below 1 are raised to 1 (0.25 becomes 1, while 3 stays 3) before being sent as
        // sub-key 3.
        ParcelWrapper p = ParcelWrapper.obtain();
        p.writeFloat(Math.max(1f, size));
        sendData(3, p.marshall());
        p.recycle();
        return this;
    }

    /**
     * 设置 画笔颜色
     *
     * @param r 红色值
     * @param g 绿色值
     * @param b 蓝色值
     * @return 涂鸦对象
     */
    public DoodleObject setColor(float r, float g, float b) {
        setParams(1, r, g, b);
        return this;
    }

    /**
     * 设置 画笔颜色
     *
     * @param color ARGB颜色，alpha不参与
     * @return 涂鸦对象
     */
    public DoodleObject setColor(int color) {
        // Alpha is dropped and each 0–255 channel is scaled to 0..1; for example, 0xFFFF8000 gives
        // r 1.0, g about 0.502 and b 0.
        return setColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f);
    }

    /**
     * 设置 画笔不透明度
     */
    public DoodleObject setOpacity(float opacity) {
        ParcelWrapper p = ParcelWrapper.obtain();
        // Clamped to [0, 1] before sending as sub-key 5, so 1.5 becomes 1 and -0.2 becomes 0.
        p.writeFloat(Math.max(0f, Math.min(1f, opacity)));
        sendData(5, p.marshall());
        p.recycle();
        return this;
    }

    /**
     * 是否忽略压感
     */
    public DoodleObject setIgnorePressure(boolean ignore) {
        // Sent as a single boolean under sub-key 6.
        ParcelWrapper p = ParcelWrapper.obtain();
        p.writeBoolean(ignore);
        sendData(6, p.marshall());
        p.recycle();
        return this;
    }

    /**
     * 设置 画笔阴影
     *
     * @param size     阴影大小
     * @param strength 阴影强度
     * @param color    阴影颜色
     * @return 涂鸦对象
     */
    public DoodleObject setShadow(float size, float strength, int color) {
        // Uses the same default edge of 0.15 as the three-argument RegionBrushOption constructor.
        return setShadow(size, strength, color, 0.15f);
    }

    public DoodleObject setShadow(float size, float strength, int color, float edge) {
        ParcelWrapper p = ParcelWrapper.obtain();
        try {
            // The payload is a standalone RegionBrushOption serialization (header 2/0, color,
            // size, strength, two zero floats, edge), sent as sub-key 11; the edge is clamped
            // inside that class.
            byte[] param = new BrushOption.RegionBrushOption(size, strength, color, edge).serialize();
            sendData(11, param);
        } finally {
            p.recycle();
        }
        return this;
    }

    /**
     * 设置 画笔阴影颜色
     *
     * @param r 红色值
     * @param g 绿色值
     * @param b 蓝色值
     * @return 涂鸦对象
     * @see #setShadow(float, float, int)
     */
    public DoodleObject setShadowColor(float r, float g, float b) {
        // Goes through setParams with key 2; setShadow sends its colour as part of its own payload
        // instead.
        setParams(2, r, g, b);
        return this;
    }

    /**
     * 设置 画笔绘制类型
     *
     * @param mode 绘制类型
     * @return 涂鸦对象
     */
    public DoodleObject setMode(int mode) {
        ParcelWrapper p = ParcelWrapper.obtain();
        // The mode is forwarded unchecked as sub-key 4.
        p.writeInt(mode);
        sendData(4, p.marshall());
        p.recycle();
        return this;
    }

    /**
     * 设置画笔定义
     *
     * @param params 定义
     * @return 涂鸦对象
     * @see DoodleObject.PaintSettings
     */
    public DoodleObject setPaintSettings(PaintSettings params) {
        // A null argument sends nothing, so the native settings stay as they were.
        if (null != params) {
            Map<String, Object> map = new HashMap<>();
            params.fillMap(map);
            // The payload is the flattened map produced by PaintSettings.fillMap, sent as sub-key
            // 1.
            if (map.size() > 0) {
                ParcelWrapper p = ParcelWrapper.obtain();
                p.writeMap(map);
                sendData(1, p.marshall());
                p.recycle();
            } else {
                sendData(1, null);
            }
        }
        return this;
    }

    /**
     * 涂鸦 开启或关闭
     *
     * @param enabled 开启或关闭
     * @return 涂鸦对象
     */
    public DoodleObject setEnabled(boolean enabled) {
        // Only toggles local flag bit 1; this method makes no native call and marks nothing dirty.
        if (enabled) {
            setFlag(1L);
        } else {
            clearFlag(1L);
        }
        return this;
    }

    @Override
    public VisualM setParamsAt(int key, EffectParams param, boolean isFromTimeline) {
        // Ignored for doodles: it only logs and returns this unchanged.
        LogHelper.info("AlvaZa(MediaObject)", "DoodleObject not support!");
        return this;
    }

    @Override
    public void fitTo(int viewWidth, int viewHeight, EnhanceVideoEditor editor) {
        // Adopts the view size only while either dimension is still zero; once both are set, later
        // calls keep them.
        if (getSuperWidth() == 0 || getSuperHeight() == 0) {
            setWidth(viewWidth);
            setHeight(viewHeight);
        }
    }

    /**
     * 规定 画笔起始位置和宽高
     *
     * @param position 位置，为null时使用(0,0)
     * @param size     画笔区域的宽高
     */
    public void setPositionAndSize(PointF position, float size) {
        // An unchanged position and size skip both native calls and the dirty mark.
        if (this.position.equals(position) && this.size == size) return;

        if (position != null) this.position.set(position.x, position.y);
        else this.position.set(0, 0);
        // Capping at 1000000 keeps size times 1000 at most 1e9, which is within int range for the
        // Math.round calls below.
        this.size = Math.min(1000000.f, size);
        // Left and top are the rounded position, and right and bottom both hold size times 1000.
        // For example, position (12.6, -3.2) with size 0.5 gives 13, -3, 500, 500.
        Rect rect = new Rect(Math.round(this.position.x), Math.round(this.position.y),
                Math.round(this.size * 1000.0f),
                Math.round(this.size * 1000.0f));

        // 两个坐标打包为一个long（低32位与高32位），负值偏移到正数区间
        int minMaxAbs;

        // left
        minMaxAbs = Math.max(-134217727, rect.left);
        // Values are first floored at -134217727; a negative value is then shifted up by
        // 268435455, so -3 becomes 268435452 and -134217727 becomes 134217728, while non-negative
        // values pass through unchanged.
        if (minMaxAbs < 0) {
            minMaxAbs += 268435455;
        }

        // The first coordinate fills the low 32 bits; after the shift it is non-negative, so
        // widening to long adds no sign bits.
        long param = minMaxAbs | ((long) 0);

        // top
        minMaxAbs = Math.max(-134217727, rect.top);
        if (minMaxAbs < 0) {
            minMaxAbs += 268435455;
        }

        // The second coordinate fills the high 32 bits; for example, left 13 and top -3 give 13 |
        // (268435452L << 32).
        param |= (((long) minMaxAbs) << 32);
        // Left and top travel together under key 14, and right and bottom under key 15, in that
        // order.
        native_setData(14, param);

        // right
        minMaxAbs = Math.max(-134217727, rect.right);
        if (minMaxAbs < 0) {
            minMaxAbs += 268435455;
        }

        param = minMaxAbs | ((long) 0);

        // bottom
        minMaxAbs = Math.max(-134217727, rect.bottom);
        if (minMaxAbs < 0) {
            minMaxAbs += 268435455;
        }

        param |= (((long) minMaxAbs) << 32);
        native_setData(15, param);

        // Both halves are sent before bit 1 is marked dirty.
        dirtyFlags.markDirty(1L);
    }

    @Override
    public void setShowRectangle(Rect rect, Rect dst) {
        // Logs only; the show rectangle is never changed for a doodle.
        LogHelper.warning("AlvaZa(MediaObject)", "DoodleObject not support setShowRectangle");
    }

    @Override
    public void setShowRectangle(RectF rect, RectF dst) {
        LogHelper.warning("AlvaZa(MediaObject)", "DoodleObject not support setShowRectangle");
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // Must mirror writeToParcel: superclass data first, then the native byte array.
        super.readFromParcel(in);
        byte[] data = in.createByteArray();
        // Key 0 hands the whole saved byte array back to native code in one call.
        native_setData(0, data);
    }

    @Override
    public void setQuad(Quad2 quad2, int rotation, int renderMode) {
        LogHelper.info("AlvaZa(MediaObject)", "DoodleObject quad2 not support!");
    }

    @Override
    public boolean canApply(int width, int height) {
        LogHelper.info("AlvaZa(MediaObject)", "Not support!");
        // Always reports that it cannot be applied, whatever the size.
        return false;
    }

    @Override
    public M copy() {
        // Delegates to the copy constructor, so copies carry only what that constructor transfers.
        return new DoodleObject(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass data, matching the read order in readFromParcel.
        dest.writeByteArray(native_getByteArray(0));
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Returns a copy instead of calling Object.clone, so this never throws
        // CloneNotSupportedException.
        return copy();
    }

    /**
     * Every sub-key setter funnels through here. An outer parcel holds the int key and then the
     * payload bytes, and the whole block goes to native code under 131073 in one call. The outer
     * wrapper is recycled in finally, while the caller still owns and recycles the inner one.
     */
    private void sendData(int key, byte[] param) {
        ParcelWrapper p = ParcelWrapper.obtain();
        try {
            p.writeInt(key);
            p.writeByteArray(param);
            native_setData(131073, p.marshall());
        } finally {
            p.recycle();
        }
    }

    /**
     * 重置 为默认配置
     * 类型为0
     *
     * @return 此对象
     */
    public DoodleObject resetType() {
        // Equivalent to setType(0).
        return setType(0);
    }

    /**
     * 设置 画笔帧
     *
     * @param list 画笔帧
     * @return 涂鸦对象
     */
    public DoodleObject setKeyFrames(List<KeyFrame> list) {
        // The existing list is reused and cleared, so earlier frames never mix with the new ones.
        if (null == keyFrames) {
            keyFrames = new ArrayList<>();
        } else {
            keyFrames.clear();
        }
        // A null list is treated as an empty one.
        if (null != list)
            keyFrames.addAll(list);
        // Wire format is the count followed by each frame's writeTo output; an empty list sends a
        // null payload under the same key.
        if (keyFrames.size() > 0) {
            ParcelWrapper p = ParcelWrapper.obtain();
            int len = keyFrames.size();
            p.writeInt(len);
            for (int i = 0; i < len; i++) {
                keyFrames.get(i).writeTo(p);
            }
            native_setData(65542, p.marshall());
            p.recycle();
        } else {
            native_setData(65542, null);
        }
        // Bit 1 is marked dirty in both branches, including when the frames were cleared.
        dirtyFlags.markDirty(1L);
        return this;
    }

    /**
     * 清空 画板
     *
     * @return 涂鸦对象
     */
    public DoodleObject reset() {
        // Clears the board by sending key 3 with zero colour values.
        setParams(3, 0, 0, 0);
        // 7 is 1 | 2 | 4, the bit 1 that the other setters mark plus two more.
        dirtyFlags.markDirty(7L);
        return this;
    }

    /**
     * 设置画笔类型索引
     *
     * @param type 类型索引
     * @return 涂鸦对象
     */
    public DoodleObject setType(int type) {
        ParcelWrapper p = ParcelWrapper.obtain();
        try {
            // The payload is an IndexBrushOption serialization (header 1/0, then the index), sent
            // as sub-key 10.
            byte[] param = new BrushOption.IndexBrushOption(type).serialize();
            sendData(10, param);
        } finally {
            p.recycle();
        }
        return this;
    }

    /**
     * @param list 笔刷选项
     * @return 涂鸦对象
     * @see DoodleObject.BrushOption
     */
    public DoodleObject setOptionList(List<BrushOption> list) {
        ParcelWrapper p = ParcelWrapper.obtain();
        try {
            // A null list and an empty list both write a count of 0. Unlike setOptions, this goes
            // straight to native key 65547 without the sendData wrapping.
            p.writeInt(null == list ? 0 : list.size());
            if (null != list && list.size() > 0)
                for (BrushOption opt : list) {
                    opt.writeTo(p);
                }
            native_setData(65547, p.marshall());
        } finally {
            p.recycle();
        }
        return this;
    }

    @Override
    public VisualM setKeyFrameIndex(boolean b) {
        LogHelper.info("AlvaZa(MediaObject)", "DoodleObject not support!");
        return this;
    }

    /**
     * 边缘羽化
     *
     * @param v 羽化值
     */
    public DoodleObject setFeather(float v) {
        // The feather value is sent unclamped as sub-key 8.
        ParcelWrapper p = ParcelWrapper.obtain();
        p.writeFloat(v);
        sendData(8, p.marshall());
        p.recycle();
        return this;
    }

    /**
     * @param list 笔刷选项
     * @return 涂鸦对象
     * @see BrushOption
     */
    public DoodleObject setOptions(List<BrushOption> list) {
        ParcelWrapper p = ParcelWrapper.obtain();
        try {
            // Same layout as setOptionList (count, then each option), but it is wrapped by
            // sendData as sub-key 9.
            p.writeInt(list == null ? 0 : list.size());
            if (list != null && list.size() > 0)
                for (BrushOption opt : list) {
                    opt.writeTo(p);
                }
            sendData(9, p.marshall());
        } finally {
            p.recycle();
        }
        return this;
    }

    @Override
    public void setClipRectangle(Rect rect, Rect dst) {
        // Logs only; clipping is not applied to doodles.
        LogHelper.warning("AlvaZa(MediaObject)", "DoodleObject not support setClipRectangle");
    }

    /**
     * Description:brush definition
     */
    public static class PaintSettings {
        /**
         * Flattened into a nested map under "brushDefinition" when it is set.
         */
        private DoodleObject.BrushBase brush;
        /**
         * Set only by setShape; fillMap writes paint-op entries only while this is non-empty.
         */
        private String paintOp;
        private int shapeSub;
        /**
         * Native pointer of the Path passed to setShape, or 0 when there is none.
         */
        private long shapeHandle;
        private GrainTexture grainTexture;
        private int blendFunc = 0;
        /**
         * Written as given; unlike DoodleObject.setOpacity, nothing here clamps it.
         */
        private float opacity = 1;
        /**
         * Keyed by sensor name, so adding a second sensor with the same name replaces the first.
         */
        private final Map<String, SensorOption> sensors = new HashMap<>();
        private int maskType = 0;
        private int maskCustomId;
        /**
         * Changes only through the guard in setUsePaintedColor.
         */
        private boolean usePaintedColor = false;

        public PaintSettings() {
        }

        /**
         * @param opacity 不透明度
         * @return this
         */
        public PaintSettings setOpacity(float opacity) {
            this.opacity = opacity;
            return this;
        }

        /**
         * The blend function of brush shader
         *
         * @param blendFunction blend functions
         * @return this
         */
        public PaintSettings setBlendFunc(int blendFunction) {
            this.blendFunc = blendFunction;
            return this;
        }

        /**
         * @param maskType     遮罩类型
         * @param maskCustomId 自定义遮罩id
         * @return this
         */
        public PaintSettings setMask(int maskType, int maskCustomId) {
            // The mask type and custom id are stored as a pair and written to the map as
            // "strokeMaskType" and "strokeMaskCustomId".
            this.maskType = maskType;
            this.maskCustomId = maskCustomId;
            return this;
        }

        /**
         * 线条类型
         *
         * @param lineType 线条类型
         * @return this
         * @see PaintSettings#setShape(int, Path)
         */
        public PaintSettings setShapeId(int lineType) {
            // Passing a null path means the stored shape handle is 0.
            return setShape(lineType, null);
        }

        /**
         * 设置路径
         *
         * @param lineType 线条类型
         * @param path     Path对象，可为null
         * @return this
         */
        public PaintSettings setShape(int lineType, Path path) {
            // Switches the paint op to the shape operation, which makes fillMap also write the sub
            // type and the path handle.
            this.paintOp = "paintbrush_shape";
            this.shapeSub = lineType;
            this.shapeHandle = (null != path) ? path.nativePtr : 0;

            return this;
        }

        public PaintSettings setGrainTexture(GrainTexture grainTexture) {
            this.grainTexture = grainTexture;
            return this;
        }

        public PaintSettings addSensor(DoodleObject.SensorOption sensor) {
            if (null != sensor) {
                // A null sensor is ignored.
                sensors.put(sensor.name, sensor);
            }
            return this;
        }

        public PaintSettings setBrush(BrushBase brush) {
            this.brush = brush;
            return this;
        }

        public PaintSettings setMaskType(int maskType) {
            // Also resets the custom mask id to 0.
            return setMask(maskType, 0);
        }

        /**
         * 使用画笔颜色
         * 仅当笔刷为 {@link TextureBrush} 且 brushApplication 为0时生效
         *
         * @param flag 是否使用画笔颜色
         * @return this
         * @see TextureBrush#setBrushApplication(int)
         */
        public PaintSettings setUsePaintedColor(boolean flag) {
            // Depends on call order: setBrush must come first. For a non-texture or null brush,
            // the flag is left unchanged with no log; a texture brush whose brushApplication is
            // not 0 logs a warning instead.
            if (brush instanceof TextureBrush) {
                if (0 == brush.brushApplication) {
                    this.usePaintedColor = flag;
                } else {
                    LogHelper.warning("AlvaZa(MediaObject)", "Set painted color using failed, only ALPHAMASK_BRUSH.");
                }
            }
            return this;
        }

        protected void fillMap(Map<String, Object> values) {
            // Paint-op entries are skipped while paintOp is empty, and the shape entries are
            // written only for the shape operation.
            if (!TextUtils.isEmpty(paintOp)) {
                values.put("paintOp", paintOp);
                if ("paintbrush_shape".equals(paintOp)) {
                    values.put("paintOpSub", shapeSub);
                    values.put("paintOpSub1", shapeHandle);
                }
            }
            if (null != brush) {
                Map<String, Object> def = new HashMap<>();
                brush.fillMap(def);
                values.put("brushDefinition", def);
            }
            if (null != grainTexture) {
                Map<String, Object> def = new HashMap<>();
                grainTexture.fillMap(def);
                values.put("grainTexture", def);
            }
            // These five entries are written on every call, so the map is never empty.
            values.put("blendFunc", blendFunc);
            values.put("OpacityValue", opacity);
            values.put("strokeMaskType", maskType);
            values.put("strokeMaskCustomId", maskCustomId);
            values.put("usePaintedColor", usePaintedColor);

            // Each sensor becomes a nested map under its name plus "Option"; the rotation sensor,
            // for example, lands under "RotationOption".
            for (Map.Entry<String, SensorOption> entry : sensors.entrySet()) {
                Map<String, Object> def = new HashMap<>();
                entry.getValue().fillMap(def);
                values.put(entry.getValue().optionKey(), def);
            }
        }
    }

    /**
     * Brush with a generated tip: the mask-generator fields plus one optional extra effect are
     * nested under "MaskGenerator".
     */
    @SuppressWarnings("WeakerAccess")
    public static class AutoBrush extends BrushBase {
        /**
         * Never cleared, so after setOutline followed by setGlowCenterColor it holds both the
         * outline and the glow entries.
         */
        private final Map<String, Object> extraParams;
        private String type;
        private float diameter;
        private float fade;
        private float ratio;
        private float randomness;
        private float density;
        private int extraEffect;


        public AutoBrush() {
            super("auto_brush");
            extraParams = new HashMap<>();
        }

        /**
         * 描边效果
         *
         * @param size  the outline size, clamped to 0.0 -> 1.0
         * @param color color of outline
         * @return this
         */
        public AutoBrush setOutline(float size, int color) {
            // Whichever effect setter runs last decides extraEffect: 2 here, 1 in
            // setGlowCenterColor.
            extraEffect = 2;
            extraParams.put("outlineColor", color);
            // The size is clamped to [0, 1], so 1.4 is stored as 1.
            extraParams.put("outlineSize", Math.min(1, Math.max(0, size)));
            return this;
        }

        /**
         * 中心发光效果
         *
         * @param color color of brush center
         * @return this
         */
        public AutoBrush setGlowCenterColor(int color) {
            extraEffect = 1;
            extraParams.put("glowCenterColor", color);
            return this;
        }

        /**
         * Set the mask generator of the brush tip.
         *
         * @param type       mask generator type
         * @param diameter   diameter of the brush
         * @param fade       fade
         * @param ratio      ratio
         * @param randomness randomness
         * @param density    density
         * @return this
         */
        public AutoBrush setMaskGenerator(String type, float diameter, float fade, float ratio, float randomness, float density) {
            this.type = type;
            this.diameter = diameter;
            this.fade = fade;
            this.ratio = ratio;
            this.randomness = randomness;
            this.density = density;
            return this;
        }

        @Override
        protected void fillMap(Map<String, Object> values) {
            // Common brush fields go in first, then the generator values nest under
            // "MaskGenerator"; type stays null until setMaskGenerator is called.
            super.fillMap(values);
            Map<String, Object> def = new HashMap<>();
            def.put("diameter", diameter);
            def.put("type", type);
            def.put("fade", fade);
            def.put("ratio", ratio);
            def.put("randomness", randomness);
            def.put("density", density);
            def.put("extraEffect", extraEffect);
            def.put("extraEffectParams", extraParams);
            values.put("MaskGenerator", def);
        }
    }

    /**
     * Brush whose tip comes from an image file; subclasses supply only the type string and an
     * optional file name.
     */
    public static class TextureBrush extends BrushBase {
        private boolean revertMask;
        private int midPoint;
        private float brightnessAdjust;
        private float contrast;
        private boolean colorAsMask;
        private boolean autoAdjust;
        private String maskFilePath;
        private float diskMaskFade;
        private String fileName;

        /**
         * Without a file name, "filename" is written as null by fillMap.
         */
        protected TextureBrush(String type) {
            super(type);
        }

        protected TextureBrush(String type, String fileName) {
            super(type);
            this.fileName = fileName;
        }

        /**
         * Returns BrushBase, so chaining further TextureBrush setters after this call needs a
         * separate statement.
         */
        public BrushBase setBrushApplication(int brushApplication) {
            this.brushApplication = brushApplication;
            return this;
        }

        /**
         * set the custom mask file path
         *
         * @param maskPath mask 文件路径
         * @param diskFade fade parameters
         * @return this
         */
        public TextureBrush setMaskFile(String maskPath, float diskFade) {
            // Forces brushApplication to 0, the only value under which
            // PaintSettings.setUsePaintedColor takes effect.
            setBrushApplication(0);
            this.maskFilePath = maskPath;
            this.diskMaskFade = diskFade;
            return this;
        }

        public TextureBrush setRevertMask(boolean revertMask) {
            this.revertMask = revertMask;
            return this;
        }

        /**
         * @param colorAsMask color as mask or not
         * @return this
         */
        public TextureBrush setColorAsMask(boolean colorAsMask) {
            this.colorAsMask = colorAsMask;
            return this;
        }

        /**
         * @param autoAdjust       自动调整中间点
         * @param mid              中间点 0~255
         * @param brightnessAdjust -1.0~+1.0
         * @param contrastAdjust   -1.0~+1.0
         * @return this
         */
        public TextureBrush setAdjustments(boolean autoAdjust, int mid, float brightnessAdjust, float contrastAdjust) {
            this.autoAdjust = autoAdjust;
            // Mid is clamped to 0..255 and both adjustments to -1..1; for example, mid 300 becomes
            // 255 and brightness -2 becomes -1.
            midPoint = Math.min(0xFF, Math.max(0x0, mid));
            this.brightnessAdjust = Math.min(1, Math.max(-1, brightnessAdjust));
            this.contrast = Math.min(1, Math.max(-1, contrastAdjust));
            return this;
        }

        @Override
        protected void fillMap(Map<String, Object> values) {
            super.fillMap(values);
            values.put("filename", fileName);
            values.put("revertMask", revertMask);
            values.put("AutoAdjustMidPoint", autoAdjust);
            values.put("AdjustmentMidPoint", midPoint);
            values.put("BrightnessAdjustment", brightnessAdjust);
            values.put("ContrastAdjustment", contrast);
            values.put("ColorAsMask", colorAsMask);
            // The mask path and fade are written only when a non-empty mask path was set.
            if (!TextUtils.isEmpty(maskFilePath)) {
                values.put("distMaskPath", maskFilePath);
                values.put("diskMaskFade", diskMaskFade);
            }
        }
    }

    /**
     * Texture brush of type "png_brush" that also carries a parasite string built by setCells or
     * setParasite.
     */
    public static class PngBrush extends TextureBrush {
        private String parasite;

        public PngBrush() {
            super("png_brush");
        }

        public PngBrush(String fileName) {
            super("png_brush", fileName);
        }

        /**
         * 设置多画刷头参数
         *
         * @param cells      笔头数量
         * @param cellWidth  画笔头宽度
         * @param cellHeight 画笔头高度
         * @param step       笔头选择方式
         * @return this
         */
        public PngBrush setCells(int cells, int cellWidth, int cellHeight, int step) {
            // Maps the step code to a rank name; any code outside 1–7 becomes "default".
            String rank;
            switch (step) {
                case 2:
                    rank = "incremental";
                    break;
                case 3:
                    rank = "angular";
                    break;
                case 1:
                    rank = "random";
                    break;
                case 4:
                    rank = "pressure";
                    break;
                case 5:
                    rank = "xtilt";
                    break;
                case 6:
                    rank = "ytilt";
                    break;
                case 7:
                    rank = "velocity";
                    break;
                default:
                    rank = "default";
                    break;
            }
            // For example, setCells(4, 64, 64, 1) gives "ncells:4 cellwidth:64 cellheight:64
            // step:0 dim:1 rank0:4 sel0:random"; the cell count fills both ncells and rank0.
            parasite = String.format(Locale.getDefault(), "ncells:%d cellwidth:%d cellheight:%d step:0 dim:1 rank0:%d sel0:%s", cells, cellWidth, cellHeight, cells, rank);
            return this;
        }

        public PngBrush setParasite(String parasite) {
            // Replaces the whole string, overriding anything setCells built.
            this.parasite = parasite;
            return this;
        }

        @Override
        protected void fillMap(Map<String, Object> values) {
            super.fillMap(values);
            values.put("parasite", parasite);
        }
    }

    /**
     * Texture brush that differs from the others only by its "gbr_brush" type string.
     */
    public static class GbrBrush extends TextureBrush {
        public GbrBrush() {
            super("gbr_brush");
        }

        public GbrBrush(String fileName) {
            super("gbr_brush", fileName);
        }
    }

    /**
     * Texture brush that differs from the others only by its "gih_brush" type string.
     */
    public static class GihBrush extends TextureBrush {
        public GihBrush() {
            super("gih_brush");
        }

        public GihBrush(String fileName) {
            super("gih_brush", fileName);
        }
    }

    /**
     * 基础笔刷
     */
    public static abstract class BrushBase {
        /**
         * Written on every fillMap as "BrushVersion"; no setter changes it.
         */
        private String brushVersion = "2";

        private final String type;
        private float spacing = 1;
        private boolean useAutoSpacing = true;
        private float autoSpacingCoeff = 1;
        private float angle;
        private float scale = 1;

        /**
         * Protected so TextureBrush can set it and PaintSettings can check it.
         */
        protected int brushApplication = 0;

        protected BrushBase(String type) {
            this.type = type;
        }

        /**
         * 设置步长
         *
         * @param coe spacing coefficient 步长系数，最小为0.01
         * @return this
         */
        public BrushBase setSpacing(float coe) {
            // Floored at 0.01, so 0 or negative values become 0.01.
            this.spacing = Math.max(0.01f, coe);
            return this;
        }

        /**
         * 自动步长
         *
         * @param auto    是否开启
         * @param autoCoe 比率系数（最小为0.01）
         * @return this
         */
        public BrushBase setAutoSpacing(boolean auto, float autoCoe) {
            this.useAutoSpacing = auto;
            // The coefficient is floored at 0.01 even when auto spacing is switched off.
            this.autoSpacingCoeff = Math.max(0.01f, autoCoe);
            return this;
        }

        protected void fillMap(Map<String, Object> values) {
            values.put("BrushVersion", brushVersion);
            values.put("type", type);
            values.put("useAutoSpacing", useAutoSpacing);
            values.put("autoSpacingCoeff", autoSpacingCoeff);
            values.put("spacing", spacing);
            // The angle is stored in degrees and written in radians, so 180 is written as about
            // 3.1416.
            values.put("angle", toRadians(angle));
            values.put("scale", scale);
            values.put("brushApplication", brushApplication);
        }

        /**
         * 设置笔刷的缩放
         *
         * @param size 缩放
         * @return this
         */
        public BrushBase setScale(float size) {
            // The scale is stored unclamped.
            this.scale = size;
            return this;
        }

        /**
         * 设置笔刷角度
         *
         * @param degree 角度（度）
         * @return this
         */
        public BrushBase setAngle(float degree) {
            this.angle = degree;
            return this;
        }

    }

    /**
     * 颗粒纹理
     */
    public static class GrainTexture {
        /**
         * Always true, so each texture that is set is written as enabled.
         */
        private final boolean enabled = true;
        private String fileName;
        private int mode;
        private float offsetX;
        private float offsetY;
        private float scale;
        private float angle;
        private float ratio;
        /**
         * 是否翻转
         */
        private boolean flipped = false;

        /**
         * @param fileName 图片文件
         */
        public GrainTexture(String fileName) {
            // Defaults are angle 0, scale 1 and ratio 1; the offsets and mode stay 0 until set.
            this.angle = 0;
            this.scale = 1;
            this.ratio = 1f;
            this.fileName = fileName;
        }

        public GrainTexture setAngle(float f) {
            this.angle = f;
            return this;
        }

        /**
         * @param x x偏移
         * @param y y偏移
         * @return this
         */
        public GrainTexture setOffset(float x, float y) {
            this.offsetX = x;
            this.offsetY = y;
            return this;
        }

        /**
         * 混合纹理的方式
         *
         * @param mode 模式
         * @return this
         */
        public GrainTexture setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public GrainTexture setFlipped(boolean flipped) {
            this.flipped = flipped;
            return this;
        }

        /**
         * Converts the angle from degrees to radians in the same way BrushBase does.
         */
        protected void fillMap(Map<String, Object> values) {
            values.put("fileName", this.fileName);
            values.put("mode", this.mode);
            values.put("enabled", enabled);
            values.put("offsetX", offsetX);
            values.put("offsetY", offsetY);
            values.put("scale", this.scale);
            values.put("angle", toRadians(this.angle));
            values.put("ratio", this.ratio);
        }

        /**
         * @param ratio 比例
         * @return this
         */
        public GrainTexture setRatio(float ratio) {
            this.ratio = ratio;
            return this;
        }

        /**
         * @param scale 缩放
         * @return this
         */
        public GrainTexture setScale(float scale) {
            this.scale = scale;
            return this;
        }
    }

    /**
     * Per-sensor option flattened into a map with Checked, Value and SensorList entries, stored by
     * PaintSettings under name plus "Option".
     */
    public static class SensorOption {
        /**
         * Entries are added only by the withKey methods, and each holds an empty map.
         */
        private final SparseArray<Map<String, Object>> sensorList;
        /**
         * 是否有效
         */
        private boolean checked;
        private float value;
        private String name;

        /**
         * The constructors are private, so createRotation is the only way to obtain an instance;
         * it starts checked with value 1.0.
         */
        private SensorOption() {
            this.checked = true;
            this.value = 1.0f;
            sensorList = new SparseArray<>();
        }

        private SensorOption(String name) {
            this();
            this.name = name;
        }

        /**
         * For example, "Rotation" yields "RotationOption".
         */
        private String optionKey() {
            return name + "Option";
        }

        protected void fillMap(Map<String, Object> values) {
            values.put("Checked", checked);
            values.put("Value", value);
            // Stores the SparseArray object itself rather than converting it to a map.
            values.put("SensorList", sensorList);
        }


        /**
         * 产生旋转的效果
         *
         * @return 旋转传感器选项
         */
        public static SensorOption createRotation() {
            SensorOption option = new SensorOption("Rotation");
            return option;
        }

        /**
         * Calling this again replaces the entry at 4 with a fresh empty map, and withKey6 does the
         * same at 6.
         */
        public SensorOption withKey4() {
            Map<String, Object> value = new HashMap<>();
            sensorList.put(4, value);
            return this;
        }

        public SensorOption withKey6() {
            Map<String, Object> value = new HashMap<>();
            sensorList.put(6, value);
            return this;
        }
    }

    /**
     * Option record written as a kind/subKind header followed by subclass fields; subclasses call
     * super.writeTo first so the header always leads.
     */
    public static abstract class BrushOption {
        /**
         * 笔刷的类型
         */
        private final int kind;
        /**
         * 子类型
         */
        private final int subKind;

        protected BrushOption(int kind, int subKind) {
            this.kind = kind;
            this.subKind = subKind;
        }

        /**
         * Appends to a caller's parcel, as setOptions, setOptionList and the list writers do.
         */
        protected void writeTo(ParcelWrapper p) {
            p.writeInt(kind);
            p.writeInt(subKind);
        }

        /**
         * Produces standalone bytes from a temporary wrapper that is recycled even if writing
         * fails.
         */
        byte[] serialize() {
            ParcelWrapper p = ParcelWrapper.obtain();
            try {
                writeTo(p);
                return p.marshall();
            } finally {
                p.recycle();
            }
        }


        /**
         * Mask option with header 2/1 for a mask file or 2/4 for a group, followed by the path,
         * source and destination rectangles, and the group's native handle.
         */
        public static class MaskBrushOption extends BrushOption {
            private final String maskPath;
            private final RectF srcRect;
            private final RectF dstRect;
            private MGroup group;

            public MaskBrushOption(String maskPath, RectF srcRect, RectF dstRect) {
                super(2, 1);
                this.maskPath = maskPath;
                // Rectangles are copied into owned instances, so a null argument becomes an
                // all-zero rectangle and later edits to the caller's rectangles have no effect.
                this.srcRect = new RectF();
                this.dstRect = new RectF();
                if (srcRect != null)
                    this.srcRect.set(srcRect);
                if (dstRect != null)
                    this.dstRect.set(dstRect);
            }

            public MaskBrushOption(MGroup group, RectF srcRect, RectF dstRect) {
                // A non-null group is retained here so its native handle can be written later.
                super(2, 4);
                maskPath = null;
                this.srcRect = new RectF();
                this.dstRect = new RectF();
                this.group = group;
                if (srcRect != null)
                    this.srcRect.set(srcRect);
                if (dstRect != null)
                    this.dstRect.set(dstRect);
                if (null != this.group) {
                    this.group.retain();
                }
            }

            @Override
            protected void writeTo(ParcelWrapper p) {
                super.writeTo(p);
                // Writes the path (null in the group form), eight floats in left, top, right,
                // bottom order for source then destination, and then the handle.
                p.writeString(maskPath);
                p.writeFloat(srcRect.left);
                p.writeFloat(srcRect.top);
                p.writeFloat(srcRect.right);
                p.writeFloat(srcRect.bottom);
                p.writeFloat(dstRect.left);
                p.writeFloat(dstRect.top);
                p.writeFloat(dstRect.right);
                p.writeFloat(dstRect.bottom);
                // The path form always writes a handle of 0.
                long handle = (group != null) ? group.m_lNativeHandle : 0;
                p.writeLong(handle);
            }
        }

        /**
         * 区域笔刷
         */
        public static class RegionBrushOption extends BrushOption {
            /**
             * Only left (size) and top (strength) are set; right and bottom stay 0 but are still
             * written.
             */
            private final RectF rect;
            private int color;
            private final float edge;

            /**
             * @param size     大小
             * @param strength 强度
             * @param color    颜色
             * @see #RegionBrushOption(float, float, int, float)
             */
            public RegionBrushOption(float size, float strength, int color) {
                this(size, strength, color, 0.15f);
            }

            public RegionBrushOption(float size, float strength, int color, float edge) {
                super(2, 0);
                rect = new RectF();
                this.color = color;
                rect.left = size;
                rect.top = strength;
                // The edge is clamped to [0.004, 1], so 0.001 becomes 0.004 and 2 becomes 1.
                this.edge = Math.max(4 / 1000f, Math.min(1f, edge));
            }

            @Override
            protected void writeTo(ParcelWrapper p) {
                super.writeTo(p);
                p.writeInt(color);
                p.writeFloat(rect.left);
                p.writeFloat(rect.top);
                p.writeFloat(rect.right);
                p.writeFloat(rect.bottom);
                // 笔划的边缘 [4/1000, 1.0]
                p.writeFloat(edge);
            }
        }

        /**
         * Header 1/0 followed by one int index, defaulting to 0.
         */
        public static final class IndexBrushOption extends BrushOption {
            int index;

            public IndexBrushOption() {
                super(1, 0);
                this.index = 0;
            }

            public IndexBrushOption(int index) {
                super(1, 0);
                this.index = index;
            }

            @Override
            protected void writeTo(ParcelWrapper p) {
                super.writeTo(p);
                p.writeInt(index);
            }
        }

        /**
         * Header 0/0 followed by the stroke's points and drawing parameters in a fixed order.
         */
        public static final class StrokeBrushOption extends BrushOption {
            private int mode;
            private float spacing;
            private List<TimedPoint> points;
            private PaintSettings definition;
            private float jitter;
            private float rate;
            private boolean smooth;
            private float pressure;
            private float angle;
            /**
             * Size defaults to NaN, and NaN is written as is when setSize is never called.
             */
            private float size = Float.NaN;
            private int color;
            private float opacity = 1;

            /**
             * Mode starts at -1 and spacing, jitter, rate, pressure and angle at NaN; rate,
             * smooth, pressure and angle have no setters here, so they are always written with
             * these values.
             */
            public StrokeBrushOption() {
                super(0, 0);
                this.mode = -1;
                this.spacing = Float.NaN;
                this.jitter = Float.NaN;
                this.rate = Float.NaN;
                this.smooth = false;
                this.pressure = Float.NaN;
                this.angle = Float.NaN;
            }

            public StrokeBrushOption setSpacing(float spacing) {
                this.spacing = spacing;
                return this;
            }

            /**
             * 设置笔刷的绘制方式
             *
             * @param mode 绘制方式
             * @return STROKE
             */
            public StrokeBrushOption setMode(int mode) {
                this.mode = mode;
                return this;
            }

            /**
             * 设置笔刷定义
             *
             * @param definition 笔刷定义
             * @return STROKE
             */
            public StrokeBrushOption setDefinition(PaintSettings definition) {
                this.definition = definition;
                return this;
            }

            /**
             * 设置绘制点位 {@link TimedPoint}集合，
             *
             * @param points 绘制的点位集合
             * @return STROKE
             */
            public StrokeBrushOption setPoints(List<TimedPoint> points) {
                // The list is copied; a null argument leaves any earlier points in place.
                if (points != null)
                    this.points = new ArrayList<>(points);
                return this;
            }

            /**
             * @param jitter jitter
             * @return STROKE
             */
            public StrokeBrushOption setJitter(float jitter) {
                this.jitter = jitter;
                return this;
            }

            public StrokeBrushOption setSize(float size) {
                this.size = size;
                return this;
            }

            public StrokeBrushOption setColor(int color) {
                this.color = color;
                return this;
            }

            public StrokeBrushOption setOpacity(float opacity) {
                this.opacity = opacity;
                return this;
            }

            @Override
            protected void writeTo(ParcelWrapper p) {
                super.writeTo(p);
                // Without points, a count of 0 is written so the layout keeps its shape.
                if (null != points) {
                    p.writeInt(points.size());
                    for (TimedPoint tp : points) {
                        tp.writeTo(p);
                    }
                } else {
                    p.writeInt(0);
                }
                // The write order here is the record layout: mode, spacing, jitter, rate, smooth,
                // pressure, angle, definition map, size, color, opacity.
                p.writeInt(mode);
                p.writeFloat(spacing);
                // Jitter
                p.writeFloat(jitter);
                p.writeFloat(rate);
                p.writeBoolean(smooth);
                // 压力
                p.writeFloat(pressure);
                // 角度
                p.writeFloat(toRadians(angle));
                // An empty map is still written when no definition was set; the converted NaN
                // angle stays NaN.
                Map<String, Object> map = new HashMap<>();
                if (null != definition) {
                    definition.fillMap(map);
                }
                p.writeMap(map);
                p.writeFloat(size);
                p.writeInt(color);
                p.writeFloat(opacity);
            }
        }
    }

    /**
     * 采样点
     */
    public static class TimedPoint {
        /**
         * Immutable sample of one stroke point with its pressure and timestamp.
         */
        public final PointF point;
        public final float pressure;
        /**
         * 点的时间戳
         */
        public final long timestamp;

        public TimedPoint(float x, float y, float pressure, long time) {
            this.point = new PointF();
            this.point.x = x;
            this.point.y = y;
            this.pressure = pressure;
            timestamp = time;
        }

        /**
         * Each point is written as three floats (x, y, pressure) followed by the long timestamp.
         */
        private void writeTo(ParcelWrapper p) {
            p.writeFloat(point.x);
            p.writeFloat(point.y);
            p.writeFloat(pressure);
            p.writeLong(timestamp);
        }
    }
}

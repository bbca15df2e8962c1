/*
 * Wraps a native particle effect: the Java side keeps an emitter origin and size, the last
 * ParticleConfig2 it was given, and flag bits, and it pushes emitter, config, offset, payload and
 * data changes into native slots through native_setData. Setters on ParticleConfig2 only change
 * Java fields. Nothing reaches the native side until ParticleEffect.setConfig serializes the
 * config with toBytes and sends it through writeData, which prefixes a sub-command index.
 * Parceling writes the base state followed by the native blob of slot 0, and the private Parcel
 * constructor reads them back in that same order. Several inherited editing operations only log a
 * message and change nothing.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.graphics.Path;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.LogHelper;
import com.alvaza.internal.editor.utils.ParcelWrapper;

import java.util.ArrayList;
import java.util.List;

public final class ParticleEffect extends VisualM {
    /**
     * Rebuilds an effect through the private Parcel constructor, so the restored state is exactly
     * what readFromParcel reads.
     */
    public static final Parcelable.Creator<ParticleEffect> CREATOR = new Parcelable.Creator<ParticleEffect>() {
        @Override
        public ParticleEffect createFromParcel(final Parcel in) {
            return new ParticleEffect(in);
        }

        @Override
        public ParticleEffect[] newArray(final int size) {
            return new ParticleEffect[size];
        }
    };
    /**
     * Holds the last config passed to setConfig by reference, so later edits to that object are
     * not resent until setConfig is called again. The copy constructor deep-copies it.
     */
    private ParticleConfig2 config;

    /**
     * Emitter centre. It is replaced with a fresh PointF on each change, so a caller's point is
     * never aliased.
     */
    private PointF origin = new PointF();
    /**
     * Emitter size after clamping to at most 32. setEmitterArea compares against it to skip
     * repeated native writes.
     */
    private float size;

    public ParticleEffect() {
        // Delegates with version 0.
        this(0);
    }

    public ParticleEffect(int version) {
        // The field initializer leaves size at 0, so size 1 always differs here and the initial
        // emitter rectangle (0, 0, 1000, 1000) is always written to the native side.
        setEmitterArea(null, 1);
        handle.init();
        setType(version);
    }

    private ParticleEffect(Parcel in) {
        // Only what readFromParcel restores is set here; origin, size and config keep their field
        // defaults.
        readFromParcel(in);
    }

    public ParticleEffect(ParticleEffect source) {
        super(source);
        // config gets a new ParticleConfig2 through its copy constructor and origin gets a new
        // PointF, so later changes to the copy do not show in the source.
        config = source.config != null ? new ParticleConfig2(source.config) : null;
        origin = new PointF(source.origin.x, source.origin.y);
        size = source.size;
    }

    /**
     * Wraps a sub-command index and its payload into one marshalled parcel and sends it to native
     * slot 131073. setConfig uses index 0, setOffset uses 1, and resetData uses 2 with null data.
     */
    private void writeData(int index, byte[] data) {
        ParcelWrapper wrapper = ParcelWrapper.obtain();
        try {
            wrapper.write(index);
            wrapper.write(data);
            native_setData(131073, wrapper.marshall());
        } finally {
            // Runs in finally, so the wrapper goes back even if marshalling or the native call
            // throws.
            wrapper.recycle();
        }
    }

    public ParticleEffect setLooping(boolean loop) {
        if (loop) {
            // Bit 4 is separate from bits 1 and 2 used by setFlagOne and setFlagTwo, so the three
            // switches can be set independently.
            setFlag(4L);
        } else {
            clearFlag(4L);
        }
        return this;
    }

    /**
     * @return 返回设置的粒子附加数据。
     */
    public byte[] getPayload() {
        // Reads the same native slot 65548 that setPayload writes.
        return native_getByteArray(65548);
    }

    @Override
    protected int getType() {
        // Type code reported to the base class for particle effects.
        return 9;
    }

    /**
     * 设置粒子的偏移值。
     *
     * @param x Offset(x,y)
     * @param y Offset(x,y)
     * @return 设置成功返回操作后的特效。
     */
    public ParticleEffect setOffset(float x, float y) {
        // The two floats are first marshalled into their own parcel. Those bytes then become the
        // payload of writeData, so the native side receives an index-1 command that wraps a nested
        // x, y parcel.
        ParcelWrapper wrapper = ParcelWrapper.obtain();
        wrapper.write(x);
        wrapper.write(y);
        writeData(1, wrapper.marshall());
        wrapper.recycle();
        return this;
    }

    /**
     * 设置粒子的偏移值。
     *
     * @param point Offset(x,y)
     * @return 设置成功返回操作后的特效。
     */
    public ParticleEffect setOffset(PointF point) {
        // Reads the point's fields directly, so a null point throws NullPointerException.
        return setOffset(point.x, point.y);
    }

    /**
     * 设置粒子属性配置。
     *
     * @param config 属性配置。
     * @return 设置成功返回操作后的特效。
     */
    public ParticleEffect setConfig(ParticleConfig2 config) {
        // A null config is ignored, and the previous config stays both in the field and on the
        // native side.
        if (config != null) {
            this.config = config;
            // The config is serialized at this moment, using the layout built by toBytes.
            writeData(0, config.toBytes());
        }
        return this;
    }

    /**
     * FLAG扩展标志。
     */
    public ParticleEffect setFlagOne(boolean enable) {
        if (enable) {
            // Bit 1 of the flag set.
            setFlag(1L);
        } else {
            clearFlag(1L);
        }
        return this;
    }

    @Override
    public VisualM setParamsAt(int index, EffectParams value, boolean asRef) {
        // Parameter edits are refused: only a log line is written and the effect is returned
        // unchanged.
        LogHelper.error("AlvaZa(MediaObject)", "Not support!");
        return this;
    }

    @Override
    public VisualM setType(final int version) {
        // Passes straight through to the base implementation; the int constructor uses it to store
        // its version argument.
        return super.setType(version);
    }

    @Override
    public void apply(int assetId, int trackIndex, EnhanceVideoEditor editor) {
    }


    /**
     * 设置粒子发射器的配置。
     *
     * @param center 发射器中心点位置
     * @param size   发射器大小，最大为32。
     */
    public void setEmitterArea(PointF center, float size) {
        // The write is skipped only when both the centre and the size match the stored values. The
        // size check uses the unclamped argument, so calling twice with 40 (stored as 32) writes
        // both times.
        if (!this.origin.equals(center) || this.size != size) {
            if (center != null)
                this.origin = new PointF(center.x, center.y);
            // Clamps only from above: 40 becomes 32, 5 stays 5, and negative values pass through
            // unchanged.
            this.size = Math.min(32.0f, size);
            // Left and top carry the centre, and right and bottom carry size times 1000. For
            // example, centre (0.5, 0.5) with size 2 gives RectF(0.5, 0.5, 2000, 2000).
            native_setData(14, toNativeRectF(new RectF(origin.x, origin.y, this.size * 1000f, this.size * 1000f)));
            handle.markDirty(1L);
        }
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // The base state must be read first, mirroring writeToParcel; then the slot-0 blob is
        // restored from a single byte array.
        super.readFromParcel(in);
        native_setData(0, in.createByteArray());
    }

    @Override
    public void setQuad(final Quad2 quad, final int assetId, final int trackIndex) {
        // Quads are not accepted for particles; the call only logs.
        LogHelper.error("AlvaZa(MediaObject)", "Particle quad2 not support!");
    }

    /**
     * 应用粒子的属性配置。
     *
     * @param value 配置的属性。
     */
    public void setData(byte[] value) {
        // Writes slot 65547, which getData reads back.
        native_setData(65547, value);
    }

    @Override
    public boolean setTimeRange(final int timeBegin, final int timeEnd) {
        // Time ranges cannot be set on a particle effect; returning false reports the refusal.
        LogHelper.error("AlvaZa(MediaObject)", "Not support!");
        return false;
    }

    /**
     * @return 返回粒子属性配置。
     */
    public byte[] getData() {
        return native_getByteArray(65547);
    }

    @Override
    public Media copy() {
        // Returns a deep copy built by the copy constructor.
        return new ParticleEffect(this);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Returns copy() instead of Object.clone, so the result carries its own config and origin.
        return copy();
    }


    @Override
    public VisualM setKeyFrameIndex(boolean auto) {
        // Only logs and returns the effect unchanged.
        LogHelper.error("AlvaZa(MediaObject)", "Not support!");
        return this;
    }

    /**
     * @param data 粒子的附加数据。
     */
    public void setPayload(byte[] data) {
        native_setData(65548, data);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base state so that readFromParcel can take the blob last.
        dest.writeByteArray(native_getByteArray(0));
    }

    /**
     * FLAG扩展标志。
     */
    public ParticleEffect setFlagTwo(boolean enable) {
        if (enable) {
            // Bit 2 of the flag set.
            setFlag(2L);
        } else {
            clearFlag(2L);
        }
        return this;
    }

    /**
     * 重置粒子配置。
     */
    public void resetData() {
        // Sends sub-command 2 with no payload through writeData. The Java-side config field is
        // left as it is.
        writeData(2, null);
    }

    /**
     * Builder-style set of emitter settings whose setters return this for chaining. Only toBytes
     * turns it into the byte form that setConfig sends, and the last shape setter called decides
     * which shape-specific fields go into that form.
     */
    public static class ParticleConfig2 {
        /**
         * A config sent without any setter call carries these defaults: 100 particles, scale 0.5
         * and end speed 0.05. emitRadius, startSize and blendMode start at -1.
         */
        private int count = 100;
        private float emitScale = 0.5f;
        private float startRate;
        private float spread;
        private float gravity;
        private float emitRadius = -1;
        private int pathMode;
        private float endSpeed = 0.05f;
        private float drag;
        private float startSize = -1;
        private float spin;
        /**
         * Replaced with a new list by both setPoints overloads and by the copy constructor.
         */
        private List<PointF> points = new ArrayList<>();
        /**
         * Never assigned in this class; it is serialized as its native pointer, or 0 when null.
         */
        private Path path;
        /**
         * Its width and height fill positions 13 and 14 of the byte layout.
         */
        private final EnhanceVideoEditor.Size size = new EnhanceVideoEditor.Size();
        private int blendMode = -1;
        private int rateMode;
        private int spriteIndex;
        private int emitMode;
        private float rotationSpeed;
        private float fadeSpeed;
        private float sizeSpeed;
        private float alpha;
        /**
         * Selects the serialized tail: 0 means line, 1 box and 2 circle. The config starts as a
         * circle.
         */
        private int shapeType = 2;
        // 圆形状与线形状的参数
        private final PointF offset = new PointF();
        /**
         * Shared by the circle and line shapes, and written only when shapeType is 0 or 2.
         */
        private float lifeTime, lifeVariance, angle, angleVariance, rangeX, rangeY;
        // 是否循环
        private boolean loop;
        // 矩阵形状的参数
        private float startWidth, endWidth, sideFactor, spreadRange, heightRange, heightVariance;
        // 是否倒置
        private boolean flip;
        // 粒子纹理文件路径
        private String texturePath;
        private String spriteName; // 图集资源
        private boolean mirrored; // 是否镜像
        private int sweepMode;

        public ParticleConfig2() {
        }

        /**
         * copy构造方法。
         *
         * @param source 数据源
         */
        public ParticleConfig2(ParticleConfig2 source) {
            // Copies field by field. points gets a new list that holds the same PointF objects,
            // offset is copied into this object's own PointF, and sourcePositionVar is shared by
            // reference.
            count = source.count;
            emitScale = source.emitScale;
            startRate = source.startRate;
            spread = source.spread;
            gravity = source.gravity;
            emitRadius = source.emitRadius;
            endSpeed = source.endSpeed;
            drag = source.drag;
            startSize = source.startSize;
            spin = source.spin;
            points = new ArrayList<>(source.points);
            blendMode = source.blendMode;
            rateMode = source.rateMode;
            spriteIndex = source.spriteIndex;
            emitMode = source.emitMode;
            rotationSpeed = source.rotationSpeed;
            fadeSpeed = source.fadeSpeed;
            sizeSpeed = source.sizeSpeed;
            alpha = source.alpha;
            shapeType = source.shapeType;
            offset.set(source.offset);
            lifeTime = source.lifeTime;
            lifeVariance = source.lifeVariance;
            angle = source.angle;
            angleVariance = source.angleVariance;
            rangeX = source.rangeX;
            rangeY = source.rangeY;
            loop = source.loop;
            startWidth = source.startWidth;
            endWidth = source.endWidth;
            sideFactor = source.sideFactor;
            spreadRange = source.spreadRange;
            heightRange = source.heightRange;
            heightVariance = source.heightVariance;
            flip = source.flip;
            texturePath = source.texturePath;
            pathMode = source.pathMode;
            sweepMode = source.sweepMode;
            mirrored = source.mirrored;
            spriteName = source.spriteName;
            minSpeed = source.minSpeed;
            maxSpeed = source.maxSpeed;
            minSize = source.minSize;
            maxSize = source.maxSize;
            startColor = source.startColor;
            startColorVar = source.startColorVar;
            endColor = source.endColor;
            endColorVar = source.endColorVar;
            duration = source.duration;
            life = source.life;
            lifeVar = source.lifeVar;
            startParticleSize = source.startParticleSize;
            startParticleSizeVar = source.startParticleSizeVar;
            endParticleSize = source.endParticleSize;
            endParticleSizeVar = source.endParticleSizeVar;
            emitAngle = source.emitAngle;
            emitAngleVar = source.emitAngleVar;
            startSpinVar = source.startSpinVar;
            endSpin = source.endSpin;
            endSpinVar = source.endSpinVar;
            sourceRendingMode = source.sourceRendingMode;
            sourcePositionVar = source.sourcePositionVar;
        }

        /**
         * @return 获取初始自转角度
         */
        public float getSpin() {
            return spin;
        }

        /**
         * @param startSize 粒子初始的大小。
         */
        public ParticleConfig2 setStartSize(final float startSize) {
            this.startSize = startSize;
            return this;
        }

        /**
         * @return 获取矩阵形状高度的随机化系数。
         */
        public float getHeightVariance() {
            return heightVariance;
        }

        /**
         * @return 获取粒子终点的游离速度值。
         */
        public float getEndSpeed() {
            return endSpeed;
        }

        /**
         * @param gravity 设置重力方向上的加速度值。
         */
        public ParticleConfig2 setGravity(float gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * @param emitMode 设置发射模式。
         */
        public ParticleConfig2 setEmitMode(int emitMode) {
            this.emitMode = emitMode;
            return this;
        }

        /**
         * @return 返回设置的位置偏移值。
         */
        public PointF getOffset() {
            // 线形状的偏移值存储时Y轴取反
            if (shapeType == 0) {
                // Undoes the negation done by setLineShape. For example, setLineShape((3, 5), ...)
                // stores (3, -5), and this returns (3, 5).
                return new PointF(offset.x, -offset.y);
            }
            // Returns a new PointF so callers cannot change the stored offset.
            return new PointF(offset.x, offset.y);
        }

        /**
         * @param rotationSpeed 设置自转速度变化值。
         */
        public ParticleConfig2 setRotationSpeed(final float rotationSpeed) {
            this.rotationSpeed = rotationSpeed;
            return this;
        }

        /**
         * @return 获取粒子的形状类型。
         */
        public int getShapeType() {
            return shapeType;
        }

        /**
         * 设定自转角度。
         */
        public ParticleConfig2 setSpin(final float spin) {
            this.spin = spin;
            return this;
        }

        /**
         * 圆形状的半径配置。
         *
         * @param emitRadius The radius.
         */
        public ParticleConfig2 setEmitRadius(float emitRadius) {
            this.emitRadius = emitRadius;
            return this;
        }


        /***
         * 方体的配置。
         * @param startWidth 设置矩阵形状初始的宽度
         * @param endWidth 设置矩阵形状最终的宽度
         * @param sideFactor 设置矩阵形状的倒置比例
         * @param spreadRange 设置矩阵形状宽度的随机化系数
         * @param heightRange 设置矩阵形状的高度
         * @param heightVariance 设置矩阵形状高度的随机化系数
         */
        public ParticleConfig2 setBoxShape(final float startWidth, final float endWidth, final float sideFactor, final float spreadRange, final float heightRange, final float heightVariance) {
            // Switches the serialized tail to the box fields. Circle and line values stay in the
            // object, but toBytes no longer writes them.
            shapeType = 1;
            this.startWidth = startWidth;
            this.endWidth = endWidth;
            this.sideFactor = sideFactor;
            this.spreadRange = spreadRange;
            this.heightRange = heightRange;
            this.heightVariance = heightVariance;

            return this;
        }

        /**
         * @param count 设置最大粒子个数。
         */
        public ParticleConfig2 setCount(int count) {
            this.count = count;
            return this;
        }

        /**
         * @param pointF 设置线段粒子的位置节点。
         */
        public ParticleConfig2 setPoints(PointF pointF) {
            // Drops any earlier nodes and stores a copy of this single point.
            points.clear();
            points.add(new PointF(pointF.x, pointF.y));
            return this;
        }


        /***
         * 极坐标系（圆形状）的配置。
         * @param offset    位移的偏移量。
         * @param lifeTime 设置粒子的初始生命值。
         * @param lifeVariance 设置粒子的生命值的随机化系数。
         * @param angle 设置粒子发射的初始角度。
         * @param angleVariance 设置粒子发射的角度的随机化系数。
         * @param rangeX 设置X轴发射的范围。
         * @param rangeY 设置Y轴发射的范围。
         */
        public ParticleConfig2 setCircleShape(final PointF offset, final float lifeTime, final float lifeVariance, final float angle, final float angleVariance, final float rangeX, final float rangeY) {
            // Circle shape; the offset is stored as given, unlike in setLineShape.
            shapeType = 2;
            this.offset.set(offset.x, offset.y);
            this.lifeTime = lifeTime;
            this.lifeVariance = lifeVariance;
            this.angle = angle;
            this.angleVariance = angleVariance;
            this.rangeX = rangeX;
            this.rangeY = rangeY;
            return this;
        }

        /***
         * 线形状的配置。
         * @param offset    位移的偏移量。
         * @param lifeTime 设置粒子的初始生命值。
         * @param lifeVariance 设置粒子的生命值的随机化系数。
         * @param angle 设置粒子发射的初始角度。
         * @param angleVariance 设置粒子发射的角度的随机化系数。
         * @param rangeX 设置X轴发射的范围。
         * @param rangeY 设置Y轴发射的范围。
         * @param loop 设置粒子是否循环。
         */
        public ParticleConfig2 setLineShape(PointF offset, final float lifeTime, final float lifeVariance, final float angle, final float angleVariance, final float rangeX, final float rangeY, boolean loop) {
            // Line shape. It also sets loop, which setCircleShape leaves as it was even though
            // loop is serialized for both shapes.
            shapeType = 0;
            // Y is stored negated, and getOffset negates it back.
            this.offset.set(offset.x, -offset.y);
            this.lifeTime = lifeTime;
            this.lifeVariance = lifeVariance;
            this.angle = angle;
            this.angleVariance = angleVariance;
            this.rangeX = rangeX;
            this.rangeY = rangeY;
            this.loop = loop;
            return this;
        }


        /**
         * @param texturePath The full path of the texture.
         */
        public ParticleConfig2 setTexturePath(String texturePath) {
            this.texturePath = texturePath;
            return this;
        }

        /**
         * @param texture  the sprite name.
         * @param mirrored if the pictures need to be mirrored.
         */
        public ParticleConfig2 setSprite(String texture, boolean mirrored) {
            this.spriteName = texture;
            this.mirrored = mirrored;
            return this;
        }


        /**
         * @param points 设置线段粒子的位置节点。
         */
        public ParticleConfig2 setPoints(List<PointF> points) {
            // The caller's list is copied, so later changes to it are not seen, but the PointF
            // elements are shared. A null list throws NullPointerException.
            this.points = new ArrayList<>(points);
            return this;
        }

        /**
         * @param flip 矩阵形状是否倒置。
         */
        public ParticleConfig2 setFlip(final boolean flip) {
            this.flip = flip;
            return this;
        }


        /**
         * @param alpha 粒子透明度
         */
        public ParticleConfig2 setAlpha(float alpha) {
            this.alpha = alpha;
            return this;
        }

        /**
         * @return 获取粒子发射的初始角度。
         */
        public float getAngle() {
            return angle;
        }

        /**
         * @return 获取圆形状及线形状的生命值。
         */
        public float getLifeTime() {
            return lifeTime;
        }

        /**
         * @param fadeSpeed 粒子透明度的变化值。
         */
        public ParticleConfig2 setFadeSpeed(float fadeSpeed) {
            this.fadeSpeed = fadeSpeed;
            return this;
        }

        /**
         * 获取阻力
         */
        public float getDrag() {
            return drag;
        }

        /***
         * @param endSpeed 设置粒子终点的游离速度值
         */
        public ParticleConfig2 setEndSpeed(float endSpeed) {
            this.endSpeed = endSpeed;
            return this;
        }


        /**
         * @param pathMode 设置线段粒子的发射模式。
         */
        public ParticleConfig2 setPathMode(int pathMode) {
            this.pathMode = pathMode;
            return this;
        }

        public float getRangeX() {
            return rangeX;
        }

        /**
         * @return 获取发射频率。
         */
        public float getStartRate() {
            return startRate;
        }

        /**
         * @param spread 配置发散值
         * @return 链式返回设置参数。
         */
        public ParticleConfig2 setSpread(float spread) {
            this.spread = spread;
            return this;
        }

        /**
         * @param spriteIndex 设置序列帧的索引
         */
        public ParticleConfig2 setSpriteIndex(final int spriteIndex) {
            this.spriteIndex = spriteIndex;
            return this;
        }

        /**
         * @return 获取生命值的随机系数
         */
        public float getLifeVariance() {
            return lifeVariance;
        }

        /**
         * @param sizeSpeed The rate of size changing.
         * @return Return the current object after the operation is completed.
         */
        public ParticleConfig2 setSizeSpeed(float sizeSpeed) {
            this.sizeSpeed = sizeSpeed;
            return this;
        }

        /**
         * @return 获取矩阵形状宽度的随机化系数。
         */
        public float getSpreadRange() {
            return spreadRange;
        }

        /**
         * @return 获取矩阵形状最终的宽度值。
         */
        public float getEndWidth() {
            return endWidth;
        }

        /**
         * @return 获取Y轴发射的范围。
         */
        public float getRangeY() {
            return rangeY;
        }

        /**
         * @return 获取矩阵形状的倒置值。
         */
        public float getSideFactor() {
            return sideFactor;
        }

        /**
         * @return 获取粒子初始的大小。
         */
        public float getStartSize() {
            return startSize;
        }

        /**
         * @param drag 粒子的阻力
         */
        public ParticleConfig2 setDrag(float drag) {
            this.drag = drag;
            return this;
        }

        /**
         * @param sweepMode 圆形状与线形状的周期发射模式。
         */
        public ParticleConfig2 setSweepMode(int sweepMode) {
            this.sweepMode = sweepMode;
            return this;
        }

        /**
         * @return 获取自定义粒子的缩放值
         */
        public float getScale() {
            return emitScale;
        }

        /**
         * @param generationRate 粒子生成频率。
         * @return 链式返回设置参数。
         */
        public ParticleConfig2 setStartRate(float generationRate) {
            this.startRate = generationRate;
            return this;
        }

        /**
         * @param mode 设置粒子生成的模式
         * @return 链式返回设置参数。
         */
        public ParticleConfig2 setRateMode(int mode) {
            this.rateMode = mode;
            return this;
        }

        /**
         * @return 获取矩阵形状的高度。
         */
        public float getHeightRange() {
            return heightRange;
        }

        /**
         * @return 获取矩阵形状初始宽度。
         */
        public float getStartWidth() {
            return startWidth;
        }

        /**
         * @return 获取最大粒子个数。
         */
        public int getCount() {
            return count;
        }

        /**
         * @param scale 自定义粒子的缩放值
         * @return 链式返回设置参数。
         */
        public ParticleConfig2 setEmitScale(float scale) {
            this.emitScale = scale;
            return this;
        }


        /**
         * @param blendMode Set the rule for overlaying different particle graphics.
         * @return 链式返回设置参数。
         */
        public ParticleConfig2 setBlendMode(int blendMode) {
            this.blendMode = blendMode;
            return this;
        }

        /**
         * Writes 26 fixed values (positions 0 to 25) in a set order, then a tail picked by
         * shapeType. Circle (2) and line (0) share the same 11 values, box (1) writes 6, and any
         * other shapeType writes no tail. Positions are fixed, so inserting a write shifts every
         * later value.
         */
        protected byte[] toBytes() {
            ParcelWrapper wrapper = ParcelWrapper.obtain();
            try {
                wrapper.write(count);            // 0:粒子最大个数
                wrapper.write(emitScale);        // 1:粒子的缩放
                wrapper.write(startRate);        // 2:粒子发射的频率
                wrapper.write(spread);           // 3:粒子的发散系数
                wrapper.write(gravity);          // 4:重力加速度
                wrapper.write(emitRadius);       // 5:发射中心到边界的距离
                wrapper.write(pathMode);         // 6:线段发射模式
                wrapper.write(endSpeed);         // 7:粒子终点的游离速度
                wrapper.write(drag);             // 8:粒子的阻力
                wrapper.write(startSize);        // 9:粒子初始的大小。
                wrapper.write(spin);             // 10:粒子自转的角度
                wrapper.write((Object) points);   // 11:线段粒子的节点。
                // A null path is written as 0L.
                wrapper.write(path != null ? path.nativePtr : 0L); // 12:全路径粒子
                wrapper.write(size.width);        // 13:粒子纹理的宽度。
                wrapper.write(size.height);       // 14:粒子纹理的高度。
                wrapper.write(blendMode);          // 15:粒子纹理叠加的规则
                wrapper.write(rateMode);          // 16:粒子生成模式
                wrapper.write(spriteIndex);       // 17:序列帧索引
                wrapper.write(emitMode);          // 18:发射模式
                wrapper.write(rotationSpeed);     // 19:自转速度
                wrapper.write(fadeSpeed);         // 20:透明度变化速度
                wrapper.write(sizeSpeed);         // 21:大小变化速度
                wrapper.write(alpha);             // 22:透明度
                wrapper.write(flip);              // 23:矩阵形状位置倒置
                wrapper.write(texturePath);       // 24:粒子纹理文件的路径
                wrapper.write(shapeType);         // 25:形状类型
                // For example, a fresh config has shapeType 2, so it serializes the circle tail
                // with a zero offset, zero life and angle values, loop false, sweepMode 0, a null
                // spriteName and mirrored false.
                switch (shapeType) {
                    case 2:
                    case 0:
                        wrapper.write(offset);
                        wrapper.write(lifeTime);
                        wrapper.write(lifeVariance);
                        wrapper.write(angle);
                        wrapper.write(angleVariance);
                        wrapper.write(rangeX);        //31:X轴范围
                        wrapper.write(rangeY);       //32:Y轴范围
                        wrapper.write(loop);       //33:粒子循环
                        wrapper.write(sweepMode);
                        wrapper.write(spriteName); // 图集资源
                        wrapper.write(mirrored); // 是否镜像
                        break;
                    case 1:
                        wrapper.write(startWidth);       //26:矩阵形状的初始宽度
                        wrapper.write(endWidth);        //27:矩阵形状的最终宽度
                        wrapper.write(sideFactor);        //28:矩阵形状的倒置比例
                        wrapper.write(spreadRange);       // 29:矩阵形状宽度的随机化系数
                        wrapper.write(heightRange);        //30:矩阵形状的高度
                        wrapper.write(heightVariance);       //31:矩阵形状高度的随机化系数
                        break;
                }
                // marshall runs before the finally block recycles the wrapper.
                return wrapper.marshall();
            } finally {
                wrapper.recycle();
            }

        }

        /**
         * @return 获取发射角度的随机化系数。
         */
        public float getAngleVariance() {
            return angleVariance;
        }

        /**
         * @return 返回设置的粒子动画是否循环。
         */
        public boolean isLoop() {
            return loop;
        }

        // Values the particle model sets beside the shape: they travel with the config but not in
        // the byte layout of toBytes.
        private float minSpeed, maxSpeed, minSize, maxSize;
        private int startColor, startColorVar, endColor, endColorVar;
        /**
         * duration starts at -1; the other values here start at 0.
         */
        private float duration = -1, life, lifeVar, startParticleSize, startParticleSizeVar, endParticleSize, endParticleSizeVar;
        private float emitAngle, emitAngleVar, startSpinVar, endSpin, endSpinVar;
        private int sourceRendingMode;
        private PointF sourcePositionVar;

        public ParticleConfig2 setScale(float scale) {
            // Alias of setEmitScale; getScale reads the same field.
            return setEmitScale(scale);
        }

        public float getMinSpeed() {
            return minSpeed;
        }

        public ParticleConfig2 setMinSpeed(float minSpeed) {
            this.minSpeed = minSpeed;
            return this;
        }

        public float getMaxSpeed() {
            return maxSpeed;
        }

        public ParticleConfig2 setMaxSpeed(float maxSpeed) {
            this.maxSpeed = maxSpeed;
            return this;
        }

        public float getMinSize() {
            return minSize;
        }

        public ParticleConfig2 setMinSize(float minSize) {
            this.minSize = minSize;
            return this;
        }

        public float getMaxSize() {
            return maxSize;
        }

        public ParticleConfig2 setMaxSize(float maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public ParticleConfig2 setStartColor(int color) {
            startColor = color;
            return this;
        }

        public ParticleConfig2 setStartColorVar(int colorVar) {
            startColorVar = colorVar;
            return this;
        }

        public ParticleConfig2 setEndColor(int color) {
            endColor = color;
            return this;
        }

        public ParticleConfig2 setEndColorVar(int colorVar) {
            endColorVar = colorVar;
            return this;
        }

        public ParticleConfig2 setDuration(float duration) {
            this.duration = duration;
            return this;
        }

        public ParticleConfig2 setLife(float life) {
            this.life = life;
            return this;
        }

        public ParticleConfig2 setLifeVar(float lifeVar) {
            this.lifeVar = lifeVar;
            return this;
        }

        public ParticleConfig2 setStartParticleSize(float size) {
            startParticleSize = size;
            return this;
        }

        public ParticleConfig2 setStartParticleSizeVar(float sizeVar) {
            startParticleSizeVar = sizeVar;
            return this;
        }

        public ParticleConfig2 setEndParticleSize(float size) {
            endParticleSize = size;
            return this;
        }

        public ParticleConfig2 setEndParticleSizeVar(float sizeVar) {
            endParticleSizeVar = sizeVar;
            return this;
        }

        public ParticleConfig2 setEmitAngle(float angle) {
            emitAngle = angle;
            return this;
        }

        public ParticleConfig2 setEmitAngleVar(float angleVar) {
            emitAngleVar = angleVar;
            return this;
        }

        public ParticleConfig2 setStartSpinVar(float spinVar) {
            startSpinVar = spinVar;
            return this;
        }

        public ParticleConfig2 setEndSpin(float spin) {
            endSpin = spin;
            return this;
        }

        public ParticleConfig2 setEndSpinVar(float spinVar) {
            endSpinVar = spinVar;
            return this;
        }

        public ParticleConfig2 setSourceRendingMode(int mode) {
            sourceRendingMode = mode;
            return this;
        }

        public ParticleConfig2 setSourcePositionVar(PointF positionVar) {
            // Stores the caller's PointF without copying it.
            sourcePositionVar = positionVar;
            return this;
        }
    }
}

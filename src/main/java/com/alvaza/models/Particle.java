/*
 * Stores the settings of one particle effect (config, timeline, path points, size, speed, density,
 * centre, distance, tone, saved history bytes) and builds a ParticleEffect from them on demand.
 * getEffect creates the effect if needed, runs refreshConfig to scale the config values by these
 * settings and push them in, and then picks history or live emission. recordHistory copies the
 * effect's history bytes back into fields so writeToParcel can save them, and copy duplicates an
 * instance by writing it to a Parcel and reading it back. Setters for duration, timeline and
 * history data also forward to an effect that already exists, while size, speed, density, distance
 * and tone only take effect on the next refreshConfig.
 */
package com.alvaza.models;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.alvaza.internal.editor.modal.ParticleEffect;

import java.util.ArrayList;
import java.util.List;

/**
 * 粒子效果
 */
public class Particle implements Parcelable {
    //编辑用
    public transient ParticleEffect mParticleEffect;


    //配置
    private float actualDuration;

    /**
     * Filled by recordHistory or setHistoryData; writeToParcel still writes it, since the
     * transient keyword has no effect on Parcel writing.
     */
    private transient byte[] historyData;
    private byte[] historyPointsData;//保存的时候使用
    private boolean historyEnabled = false;
    private boolean pointsHistoryEnabled = false;

    /**
     * Replaced by setConfig, possibly with null, which refreshConfig and readFromParcel turn back
     * into a default ParticleConfig.
     */
    private ParticleConfig config = new ParticleConfig();

    /**
     * Both are in seconds; toMillis converts them before they reach the effect.
     */
    private float timelineStart;
    private float timelineEnd;

    private final ArrayList<PointF> pointList = new ArrayList<>();
    /**
     * Size, speed and density are documented as 0 to 1, and their default of 0.5 gives the neutral
     * multiplier of 1 in refreshConfig.
     */
    private float size = 0.5F;
    private float speed = 0.5F;
    private float density = 0.5F;

    /**
     * Used only as the centre for the circle emitter shape; setGravityOrCenterPoint copies into
     * this instance rather than replacing it.
     */
    private PointF gravityOrCenterPoint = new PointF();
    private float distance = 1F;
    private float tone = 0F;


    public Particle() {
    }


    /**
     * Truncates toward zero, so 1.2345 seconds gives 1234 ms.
     */
    private int toMillis(float time) {
        return (int) (1000 * time);
    }

    /**
     * Creates the effect with the current actualDuration when it is missing, so refreshConfig
     * below never takes its early return here.
     */
    private void updateEffect(boolean hasHistory) {
        if (mParticleEffect == null) {
            mParticleEffect = new ParticleEffect(toMillis(actualDuration));
        }
        refreshConfig();
        if (hasHistory) {
            // Chooses replay of the recorded points only when there is points data but no effect
            // history; the looping flag set by refreshConfig is turned off again here.
            if (historyData == null && historyPointsData != null) {
                mParticleEffect.setHistoryEnabled(true);
                mParticleEffect.setLooping(false);
                mParticleEffect.setEmitting(true);
                mParticleEffect.setHistoryPointsData(historyPointsData);
            } else {
                // Otherwise emission stops and the stored effect history is handed over as it is,
                // possibly null.
                mParticleEffect.setEmitting(false);
                mParticleEffect.setHistoryData(historyData);
            }

        } else {
            // Without history the effect always emits live, overriding the history flag that
            // refreshConfig just applied.
            mParticleEffect.setHistoryEnabled(false);
            mParticleEffect.setLooping(false);
            mParticleEffect.setEmitting(true);
            mParticleEffect.setHistoryPointsData(historyPointsData);
        }
    }

    /**
     * 复制
     *
     * @return 新的独立对象
     */
    public Particle copy() {
        // The ParticleEffect is not written to the Parcel, so the copy starts without one and
        // builds its own on its first getEffect.
        Particle paricle = new Particle();
        Parcel pe = Parcel.obtain();
        writeToParcel(pe, 0);
        // Rewinds the Parcel so reading starts at the flag written first.
        pe.setDataPosition(0);
        paricle.readFromParcel(pe);
        pe.recycle();
        return paricle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 开启粒子发射
     *
     * @param enable
     */
    public void enableEmit(boolean enable) {
        // Does nothing before the first getEffect, because the flag is not kept in a field.
        if (mParticleEffect != null) {
            mParticleEffect.setEmitting(enable);
        }
    }

    /**
     * 是否启用历史效果
     *
     * @param enable
     */
    public void enableHistory(boolean enable) {
        // Stored only; refreshConfig applies it to the effect on its next run.
        historyEnabled = enable;
    }

    /**
     * 是否启用粒子历史记录
     *
     * @param enable true：循环 false：默认
     */
    public void enablePointsHistory(boolean enable) {
        pointsHistoryEnabled = enable;
    }

    public ParticleConfig getConfig() {
        return config;
    }

    public float getDensity() {
        return density;
    }

    public float getDistance() {
        return distance;
    }

    /**
     * 获取时长
     *
     * @return 毫秒
     */
    public int getDuration() {
        // Returns 0 until an effect exists, even after setActualDuration.
        return mParticleEffect == null ? 0 : mParticleEffect.getDuration();
    }

    /**
     * 获取视图对象
     *
     * @return
     */
    @Nullable
    public ParticleEffect getEffect() {
        // Same as getEffect(true), so a recorded history is preferred over live emission.
        updateEffect(true);
        return mParticleEffect;
    }

    /**
     * 获取结果
     *
     * @param hasHistory 是否含有历史记录
     * @return
     */
    @Nullable
    public ParticleEffect getEffect(boolean hasHistory) {
        updateEffect(hasHistory);
        return mParticleEffect;
    }

    public PointF getGravityOrCenterPoint() {
        return gravityOrCenterPoint;
    }

    public byte[] getHistoryData() {
        return historyData;
    }

    public byte[] getHistoryPointsData() {
        return historyPointsData;
    }

    public List<PointF> getPointList() {
        return pointList;
    }

    public float getSize() {
        return size;
    }

    public float getSpeed() {
        return speed;
    }

    public float getTone() {
        return tone;
    }


    public void recordHistory() {
        if (mParticleEffect != null) {
            // Pulls both byte arrays from the live effect so they survive writeToParcel; without
            // an effect the fields keep their old values.
            historyData = mParticleEffect.getHistoryData();
            historyPointsData = mParticleEffect.getPayload();
        }
    }

    /**
     * 释放资源,在不使用的时候调用
     */
    public void recycle() {
        // Drops the effect, so the next getEffect creates a new one from the stored settings.
        if (mParticleEffect != null) {
            mParticleEffect.release();
        }
        mParticleEffect = null;
    }

    /**
     * 刷新当前配置
     *
     * @see #setConfig(ParticleConfig)
     */
    public void refresh() {
        if (mParticleEffect != null) {
            mParticleEffect.refresh(true);
        }
    }

    /**
     * 刷新配置
     */
    public void refreshConfig() {
        // Settings stay in the fields until an effect exists; updateEffect calls this again after
        // creating one.
        if (mParticleEffect == null) {
            return;
        }

        if (config == null) {
            config = new ParticleConfig();
        }
        // All the scaling below changes the values of this object obtained from config, then
        // setConfig passes it to the effect.
        final ParticleEffect.ParticleConfig2 internal = config.getConfig();

        //固定倍率
        final float scaleRatio = 2;

        //速度
        final float scale0 = Math.max(1 - speed, 0.01f);
        // A faster speed gives a smaller factor: speed 0.5 gives 0.5 * 2 = 1, and speed 1 gives
        // max(0, 0.01) * 2 = 0.02, which keeps the factor above zero.
        final float emitScale = internal.getScale() * scale0 * scaleRatio;
        internal.setEmitScale(emitScale);
        // Count then depends on density and emitScale: with a scale of 10, speed 0.5 and density
        // 0.5, emitScale is 10 and count is (int)(2 * 0.5 * 10) = 10.
        internal.setScale(internal.getLifeTime() * scale0 * scaleRatio);

        //密度
        internal.setCount((int) (2 * density * emitScale));

        // Size 0.5 leaves the speed and size ranges unchanged; size 1 doubles them and size 0 sets
        // them to zero.
        final float scale1 = size * scaleRatio;
        internal.setMinSpeed(scale1 * internal.getMinSpeed());
        internal.setMaxSpeed(scale1 * internal.getMaxSpeed());

        internal.setMinSize(scale1 * internal.getMinSize());
        internal.setMaxSize(scale1 * internal.getMaxSize());

        //形状
        final int emitterType = internal.getShapeType();
        // Shape type 2 uses the circle setter, 1 the box setter and 0 the line setter; any other
        // value leaves the shape as configured, and distance scales the lengths of the chosen
        // shape.
        if (emitterType == 2) {
            internal.setCircleShape(gravityOrCenterPoint,
                    internal.getLifeTime() * distance, internal.getLifeVariance() * distance,
                    internal.getAngle(), internal.getAngleVariance(), internal.getRangeX(), internal.getRangeY());
        } else if (emitterType == 1) {
            internal.setBoxShape(internal.getStartWidth() * distance,
                    internal.getEndWidth() * distance,
                    internal.getSideFactor() * distance,
                    internal.getSpreadRange() * distance,
                    internal.getHeightRange(), internal.getHeightVariance());

        } else if (emitterType == 0) {
            internal.setLineShape(internal.getOffset(),
                    internal.getLifeTime() * distance, internal.getLifeVariance() * distance,
                    internal.getAngle(), internal.getAngleVariance(), internal.getRangeX(), internal.getRangeY(), internal.isLoop());
        }

        //点列表
        if (pointList.size() > 0) {
            internal.setPoints(pointList);
        } else {
            // The path points set by the user take priority, then the config's source positions,
            // and otherwise the empty list is passed.
            if (config.getSourcePositionVar() != null) {
                internal.setPoints(config.getSourcePositionVar());
            } else {
                internal.setPoints(pointList);
            }
        }


        // The effect receives the scaled config, the timeline in ms and both history flags, and
        // then rebuild applies them.
        mParticleEffect.setConfig(internal);
        mParticleEffect.setTimeline(toMillis(timelineStart), toMillis(timelineEnd));
        mParticleEffect.setHistoryEnabled(historyEnabled);
        mParticleEffect.setLooping(pointsHistoryEnabled);
        mParticleEffect.rebuild();

    }

    /**
     * 设置真实时长
     *
     * @param actualDuration
     */
    public void setActualDuration(float actualDuration) {
        this.actualDuration = actualDuration;
        // Before an effect exists, the value is used when updateEffect creates one.
        if (mParticleEffect != null) {
            mParticleEffect.setDuration(toMillis(actualDuration));
        }
    }

    /**
     * 设置配置
     *
     * @param config
     */
    public void setConfig(ParticleConfig config) {
        this.config = config;
    }

    /**
     * 密度
     *
     * @param density 0-1
     */
    public void setDensity(float density) {
        this.density = density;
    }

    /**
     * 设置距离 形状
     *
     * @param distance - 0-2
     */
    public void setDistance(float distance) {
        this.distance = distance;
    }

    /**
     * 设置发射位置
     *
     * @param centerPointF 发射位置
     */
    public void setEmitPosition(PointF centerPointF) {
        if (mParticleEffect != null) {
            mParticleEffect.setEmitPosition(centerPointF);
        }
    }

    /**
     * 焦点
     *
     * @param focusPointF
     */
    public void setGravityOrCenterPoint(PointF focusPointF) {
        // A null point is ignored, and the existing centre is kept.
        if (focusPointF != null) {
            this.gravityOrCenterPoint.set(focusPointF);
        }
    }

    /**
     * 设置效果历史记录
     *
     * @param data
     */
    public void setHistoryData(byte[] data) {
        // Kept in the field so later getEffect or writeToParcel calls use it, and also forwarded
        // to an existing effect.
        historyData = data;
        if (mParticleEffect != null) {
            mParticleEffect.setHistoryData(data);
        }
    }

    /**
     * 设置粒子历史效果记录
     *
     * @param historyPointsData
     */
    public void setHistoryPointsData(byte[] historyPointsData) {
        this.historyPointsData = historyPointsData;
        if (mParticleEffect != null) {
            mParticleEffect.setHistoryPointsData(historyPointsData);
        }
    }

    /**
     * 路径点列表
     *
     * @param points
     */
    public void setPointList(List<PointF> points) {
        // A null or empty list clears the points, and the caller's list is copied rather than
        // kept.
        pointList.clear();
        if (points != null && points.size() > 0) {
            pointList.addAll(points);
        }

    }

    /**
     * 设置粒子大小
     *
     * @param size 0-1
     */
    public void setSize(float size) {
        this.size = size;
    }

    /**
     * 粒子速度
     *
     * @param speed 0-1
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * 设置时间范围
     *
     * @param start
     * @param end
     */
    public void setTimeline(float start, float end) {
        timelineStart = start;
        timelineEnd = end;
        // Only an existing effect is updated at once; otherwise refreshConfig applies the timeline
        // later.
        if (mParticleEffect != null) {
            mParticleEffect.setTimeline(toMillis(timelineStart), toMillis(timelineEnd));
            mParticleEffect.refresh(false);
        }

    }

    /**
     * 设置色调
     *
     * @param tone
     */
    public void setTone(float tone) {
        this.tone = tone;
    }

    @Override
    public String toString() {
        return "Particle{" +
                "mParticleEffect=" + mParticleEffect +
                ", mConfig=" + config +
                ", mTimelineStart=" + timelineStart +
                ", mTimelineEnd=" + timelineEnd +
                ", mPointList=" + pointList +
                ", mSize=" + size +
                ", mSpeed=" + speed +
                ", mDensity=" + density +
                ", mCenterPointF=" + gravityOrCenterPoint +
                ", mDistance=" + distance +
                ", mTone=" + tone +
                '}';
    }


    /**
     * <b>Parcelable</b><br>
     * 依赖 {@link #CREATOR}，
     * {@link #Particle(Parcel)}
     *
     * @param dest  要被序列化为的 Parcel
     * @param flags 附加标志
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag and version let readFromParcel tell this format apart from data without a
        // header.
        dest.writeString(SAVE_FLAG);
        dest.writeInt(SAVE_VERSION);

        // The order of these fields must match readFromParcel exactly; the effect itself is not
        // saved.
        dest.writeFloat(actualDuration);
        dest.writeByteArray(historyPointsData);
        dest.writeByte(pointsHistoryEnabled ? ((byte) 1) : (byte) 0);
        dest.writeByteArray(historyData);
        dest.writeByte(historyEnabled ? ((byte) 1) : (byte) 0);

        dest.writeParcelable(config, flags);
        dest.writeFloat(timelineStart);
        dest.writeFloat(timelineEnd);

        dest.writeTypedList(pointList);
        dest.writeFloat(size);
        dest.writeFloat(speed);
        dest.writeFloat(density);
        dest.writeParcelable(gravityOrCenterPoint, flags);

        dest.writeFloat(distance);
        dest.writeFloat(tone);


    }


    protected void readFromParcel(Parcel in) {
        int dataPosition = in.dataPosition();
        // Version 3 data carries every field; version 1 data has only historyData and
        // historyEnabled before the config, so the checks skip the fields a lower version never
        // wrote.
        if (SAVE_FLAG.equals(in.readString())) {
            int i = in.readInt();
            if (i >= 3) {
                actualDuration = in.readFloat();
            }
            if (i >= 2) {
                historyPointsData = in.createByteArray();
                pointsHistoryEnabled = in.readByte() != 0;
            }
            if (i >= 1) {
                historyData = in.createByteArray();
                historyEnabled = in.readByte() != 0;
            }
        } else {
            // Without the flag, the read position is rewound and the data is read from the config
            // onward, with the history fields left at their defaults.
            in.setDataPosition(dataPosition);
        }

        // A missing config falls back to defaults, as in refreshConfig.
        config = in.readParcelable(ParticleConfig.class.getClassLoader());
        if (config == null) {
            config = new ParticleConfig();
        }
        timelineStart = in.readFloat();
        timelineEnd = in.readFloat();

        //pointList
        ArrayList<PointF> typedArrayList = in.createTypedArrayList(PointF.CREATOR);
        // Appends rather than replaces; copy and the Parcel constructor call this on a fresh
        // instance whose list is empty.
        if (typedArrayList != null) {
            pointList.addAll(typedArrayList);
        }

        size = in.readFloat();
        speed = in.readFloat();
        density = in.readFloat();
        // Replaces the centre instance instead of copying into it, as setGravityOrCenterPoint
        // does.
        gravityOrCenterPoint = in.readParcelable(PointF.class.getClassLoader());

        distance = in.readFloat();
        tone = in.readFloat();

    }

    /**
     * 序列化标识
     */
    private final static String SAVE_FLAG = "220426particle";
    /**
     * 序列化版本
     */
    private final static int SAVE_VERSION = 3;


    /**
     * <b>Parcelable</b><br>
     * 依赖 {@link #writeToParcel(Parcel, int)}
     */
    public final static Parcelable.Creator<Particle> CREATOR = new Parcelable.Creator<Particle>() {
        @Override
        public Particle createFromParcel(Parcel source) {
            return new Particle(source);
        }

        @Override
        public Particle[] newArray(int size) {
            return new Particle[size];
        }

    };

    /**
     * <b>Parcelable</b><br>
     * 依赖 {@link #CREATOR}，
     * {@link #writeToParcel(Parcel, int)}
     *
     * @param in
     */
    protected Particle(Parcel in) {
        // All field reading is shared with copy through readFromParcel.
        readFromParcel(in);

    }


}

/*
 * Holds the editable settings of one particle emitter and turns them into the engine's
 * ParticleEffect.ParticleConfig2 through getConfig, which creates one cached engine object on
 * first use and refreshes it from the fields on each call. The getters and setters only store
 * values, with no checks; emitterType matters only when getConfig picks which shape call to make.
 * The class is Parcelable: writeToParcel emits a tag and version header and then every field in a
 * fixed order. readFromParcel reads them back in that order and also accepts untagged data that
 * starts directly with framePath, and copy reuses this round trip to clone an instance.
 */
package com.alvaza.models;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.ParticleEffect;

public class ParticleConfig implements Parcelable {
    /**
     * Marker written first by writeToParcel; readFromParcel compares the first string it reads
     * with it to tell headed data from untagged data, so changing it makes all previously written
     * data read as untagged.
     */
    private static final String VER_TAG = "220426particleConfig";
    /**
     * Header version; version 1 means sourcePositionVar follows the header, and readFromParcel
     * reads it only when the stored version is at least 1. A field added to the parcel needs a
     * higher value here and a matching version check on read.
     */
    private static final int VER = 1;
    /**
     * Engine object built lazily by getConfig and reused on later calls; it is never written to a
     * parcel, so copies and parcel-created instances start without one, and toString shows null
     * until getConfig has run.
     */
    private transient ParticleEffect.ParticleConfig2 effectConfig;
    /**
     * 图片
     *
     */
    private String framePath;

    /**
     * 遮罩
     *
     */
    private String maskPath;

    /**
     * 遮罩是否使用atlas
     *
     */
    private boolean atlas = false;

    /**
     * 绘制方式
     *
     * @see #BLEND_FUNC_DEFAULT
     * @see #BLEND_FUNC_DISABLE
     * @see #BLEND_FUNC_ADDITIVE
     * @see #BLEND_FUNC_SRC_IN
     * @see #BLEND_FUNC_CLEAR
     * @see #BLEND_FUNC_PLUS
     * @see #BLEND_FUNC_SCREEN
     * @see #BLEND_FUNC_NON_PREMULTIPLIED
     */

    private int blendFunc = BLEND_FUNC_DEFAULT;

    /**
     * src绘制方式
     *
     * @see #BLEND_FUNC_ADDITIVE
     * @see #BLEND_FUNC_SRC_IN
     * @see #BLEND_FUNC_CLEAR
     * @see #BLEND_FUNC_PLUS
     * @see #BLEND_FUNC_SCREEN
     * @see #BLEND_FUNC_NON_PREMULTIPLIED
     */
    private int sourceRendingMode = BLEND_FUNC_DEFAULT;

    /**
     * 持续时间，默认-1
     *
     */
    private float duration = -1;

    /**
     * 粒子生命，默认0.5
     *
     */
    private float life = 0.5f;

    /**
     * 生命差 默认0.0f
     *
     */
    private float lifeVar = 0f;

    /**
     * 最大粒子数，默认100
     *
     */
    private int maxParticles = 100;

    /**
     * 粒子大小
     *
     */
    private float startParticleSize = 0.05f;

    /**
     * 同上
     *
     */
    private float startParticleSizeVar = 0.0f;

    /**
     * 粒子结束大小
     *
     */
    private float endParticleSize = -1.0f;

    /**
     * 同上
     *
     */
    private float endParticleSizeVar = 0.0f;

    /**
     * 角度
     *
     */
    private float angle = 0.0f;

    /**
     * 角度差
     *
     */
    private float angleVar = 0.0f;

    /**
     * 开始方向
     *
     */
    private float startSpain = 0.0f;

    /**
     * 开始方向差
     *
     */
    private float startSpainVar = 0.0f;

    /**
     * 结束方向
     *
     */
    private float endSpain = 0.0f;

    /**
     * 结束方向差
     *
     */
    private float endSpainVar = 0.0f;

    /**
     * 方法 0 normal/ 1 radial / 2 GRAVITY
     *
     */
    private int emitterType;

    /**
     * 发射源点，用来定制位置
     *
     */
    private PointF sourcePositionVar;

    /**
     * gravity EmitterMode
     *
     */
    private PointF center = new PointF(0.5f, 0.5f);
    /**
     * Used only by getConfig for emitter types 2 and 0, where it is passed with center and the
     * acceleration fields to the circle or line shape; type 1 ignores it.
     */
    private float distance = 0;
    /**
     * distance差
     *
     */
    private float distanceVar = 0;
    /**
     * 径向加速度
     *
     */
    private float radialAccel = 0;
    /**
     * 径向加速度差
     *
     */
    private float radialAccelVar = 0;
    /**
     * 切向加速度
     *
     */
    private float tangentialAccel = 0;
    /**
     * 切向加速度差
     *
     */
    private float tangentialAccelVar = 0;

    /**
     * Radial EmitterMode
     *
     */
    private float minRadius = 0;

    /**
     * The radius and rotation fields from minRadius down to rotatePerSecondVar reach the engine
     * only through setBoxShape, which getConfig calls when emitterType is 1.
     */
    private float minRadiusVar = 0;

    private float maxRadius = 0;

    private float maxRadiusVar = 0;

    private float rotatePerSecond = 0;

    private float rotatePerSecondVar = 0;

    /**
     * 是否旋转
     *
     */
    private boolean rotationIsDir;

    /**
     * 粒子开始颜色
     *
     */
    private int startColor;

    /**
     * 同上
     *
     */
    private int startColorVar;

    /**
     * 粒子结束颜色
     *
     */
    private int endColor;

    /**
     * 同上
     *
     */
    private int endColorVar;

    /**
     * Passed to setFlip on every getConfig call and stored as a single byte, the last field in the
     * parcel.
     */
    private boolean yCoordFlipped;

    /**
     * 正常绘制,什么都不做
     *
     * @see #setBlendFunc(int)
     */
    public static final int BLEND_FUNC_DEFAULT = 0;
    /**
     * 非预乘绘制
     *
     * @see #setBlendFunc(int)
     */
    public static final int BLEND_FUNC_NON_PREMULTIPLIED = 1;
    /**
     * 不使用绘制
     *
     * @see #setBlendFunc(int)
     */
    public static final int BLEND_FUNC_DISABLE = 2;
    /**
     * 加法绘制
     *
     * @see #setBlendFunc(int)
     */
    public static final int BLEND_FUNC_ADDITIVE = 3;
    /**
     * src in绘制
     *
     * @see #setBlendFunc(int)
     */
    public static final int BLEND_FUNC_SRC_IN = 5;
    /**
     * 清除颜色
     *
     * @see #setBlendFunc(int)
     */
    public static final int BLEND_FUNC_CLEAR = 4;
    /**
     * plus绘制
     *
     * @see #setBlendFunc(int)
     */
    public static final int BLEND_FUNC_PLUS = 6;

    /**
     * 屏幕混合模式
     *
     * @see #setBlendFunc(int)
     */
    public static final int BLEND_FUNC_SCREEN = 7;

    /**
     * Leaves every field at its declared default: life 0.5, 100 particles, start size 0.05, end
     * size -1, duration -1, center (0.5, 0.5), and sourcePositionVar null, so getConfig skips it.
     */
    public ParticleConfig() {
    }

    /**
     * 获取角度
     *
     * @return 角度
     */
    public float getAngle() {
        return angle;
    }

    /**
     * 设置角度
     *
     * @param angle 设置角度
     */
    public void setAngle(float angle) {
        this.angle = angle;
    }

    /**
     * 获取角度差
     *
     * @return 角度差
     */
    public float getAngleVar() {
        return angleVar;
    }

    /**
     * 设置角度差
     *
     * @param angleVar 角度差
     */
    public void setAngleVar(float angleVar) {
        this.angleVar = angleVar;
    }

    /**
     * 是否压缩的atlas Texture
     */
    public boolean isAtlas() {
        return atlas;
    }

    /**
     * 是否压缩的atlas Texture
     *
     * @param atlas
     */
    public void setAtlas(boolean atlas) {
        this.atlas = atlas;
    }

    /**
     * 获取绘制方式
     */
    public int getBlendFunc() {
        return blendFunc;
    }

    /**
     * 设置绘制方式，blend
     * {@link ParticleConfig#BLEND_FUNC_DISABLE}
     * {@link ParticleConfig#BLEND_FUNC_ADDITIVE}
     * {@link ParticleConfig#BLEND_FUNC_PLUS}
     * {@link ParticleConfig#BLEND_FUNC_CLEAR}
     * {@link ParticleConfig#BLEND_FUNC_SRC_IN}
     * {@link ParticleConfig#BLEND_FUNC_NON_PREMULTIPLIED}
     * {@link ParticleConfig#BLEND_FUNC_SCREEN}
     *
     * @param blendFunc
     */

    public void setBlendFunc(int blendFunc) {
        // Any int is stored as given, and getConfig hands it unchanged to setBlendMode;
        // writeToParcel stores the number itself, so the BLEND_FUNC_ constants must keep their
        // values for saved data to read back the same. CLEAR is 4 and SRC_IN is 5 despite their
        // declaration order.
        this.blendFunc = blendFunc;
    }

    /**
     * 获取发射源点
     */
    public PointF getCenter() {
        return center;
    }

    /**
     * 设置发射源点
     */
    public void setCenter(PointF center) {
        // Stores the caller's PointF object itself, so later changes to that object change this
        // config and what getConfig passes on; a null is kept and written to the parcel as null.
        this.center = center;
    }

    /**
     * 获取配置
     *
     * @return 属性
     */
    public ParticleEffect.ParticleConfig2 getConfig() {
        // Created only on the first call; later calls overwrite the same instance, so a caller
        // holding an earlier result sees it change.
        if (effectConfig == null) {
            effectConfig = new ParticleEffect.ParticleConfig2();
        }
        // Every common setting is pushed again on each call, so a setter reaches the engine object
        // only when getConfig runs after it.
        effectConfig.setTexturePath(framePath).setSprite(maskPath, atlas).setStartColor(startColor).setStartColorVar(startColorVar)
                .setEndColor(endColor).setEndColorVar(endColorVar).setDuration(duration).setLife(life).setLifeVar(lifeVar)
                .setCount(maxParticles).setStartParticleSize(startParticleSize).setStartParticleSizeVar(startParticleSizeVar)
                .setEndParticleSize(endParticleSize).setEndParticleSizeVar(endParticleSizeVar).setEmitAngle(angle).setEmitAngleVar(angleVar)
                .setSpin(startSpain).setStartSpinVar(startSpainVar).setEndSpin(endSpain).setEndSpinVar(endSpainVar)
                .setFlip(yCoordFlipped).setBlendMode(blendFunc).setSourceRendingMode(sourceRendingMode);
        /***************************区分不同的参数**************/
        if (null != sourcePositionVar)
            effectConfig.setSourcePositionVar(sourcePositionVar);
        // A null sourcePositionVar is skipped rather than passed on, so a cached engine object
        // keeps whatever value an earlier call gave it. Type 2 goes to setCircleShape with the
        // center, distance and acceleration fields.
        if (emitterType == 2) {
            effectConfig.setCircleShape(center, distance, distanceVar, radialAccel, radialAccelVar, tangentialAccel, tangentialAccelVar);
        } else if (emitterType == 1) {
            // Type 1 uses only the radius and rotation fields; center, distance and the
            // accelerations are not passed.
            effectConfig.setBoxShape(minRadius, minRadiusVar, maxRadius, maxRadiusVar, rotatePerSecond, rotatePerSecondVar);
        } else if (emitterType == 0) {
            // Type 0 takes the same arguments as type 2 plus rotationIsDir. Any other emitterType
            // makes no shape call, so the cached object keeps the shape from an earlier call, or
            // has none.
            effectConfig.setLineShape(center, distance, distanceVar, radialAccel, radialAccelVar, tangentialAccel, tangentialAccelVar, rotationIsDir);
        }
        return effectConfig;
    }

    /**
     * distance
     */
    public float getDistance() {
        return distance;
    }

    /**
     * 设置偏移，相对于中心点
     */
    public void setDistance(float distance) {
        // Stored as is; it reaches the engine only for emitter types 0 and 2.
        this.distance = distance;
    }

    /**
     * distance差
     */
    public float getDistanceVar() {
        return distanceVar;
    }

    /**
     * distance差
     */
    public void setDistanceVar(float distanceVar) {
        this.distanceVar = distanceVar;
    }

    /**
     * 持续时间
     */
    public float getDuration() {
        return duration;
    }

    /**
     * 持续时间
     */
    public void setDuration(float duration) {
        this.duration = duration;
    }

    /**
     * 返回类型
     */
    public int getEmitterType() {
        return emitterType;
    }

    /**
     * 0 normal/ 1 radial / 2 GRAVITY
     */
    public void setEmitterType(int emitterType) {
        // Not range-checked; only 0, 1 and 2 select a shape in getConfig.
        this.emitterType = emitterType;
    }

    /**
     * 获取结束颜色
     */
    public int getEndColor() {
        return endColor;
    }

    /**
     * 结束颜色
     */
    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    /**
     * 获取结束颜色差
     */
    public int getEndColorVar() {
        return endColorVar;
    }

    /**
     * 同上
     *
     * @see #setEndColor(int)
     */
    public void setEndColorVar(int endColorVar) {
        this.endColorVar = endColorVar;
    }

    /**
     * 获取结束大小
     */
    public float getEndParticleSize() {
        return endParticleSize;
    }

    /**
     * 设置结束大小
     */
    public void setEndParticleSize(float endParticleSize) {
        this.endParticleSize = endParticleSize;
    }

    /**
     * 获取结束大小差
     */
    public float getEndParticleSizeVar() {
        return endParticleSizeVar;
    }

    /**
     * 设置结束差
     * 同上
     */
    public void setEndParticleSizeVar(float endParticleSizeVar) {
        this.endParticleSizeVar = endParticleSizeVar;
    }

    /**
     * 获取结束方向
     */
    public float getEndSpain() {
        return endSpain;
    }

    /**
     * 设置结束方向
     * 同上
     */
    public void setEndSpain(float endSpain) {
        this.endSpain = endSpain;
    }

    /**
     * 获取结束方向差
     */
    public float getEndSpainVar() {
        return endSpainVar;
    }

    /**
     * 设置结束方向差
     * 同上
     */
    public void setEndSpainVar(float endSpainVar) {
        this.endSpainVar = endSpainVar;
    }

    /**
     * 获取图片地址
     */
    public String getFramePath() {
        return framePath;
    }

    /**
     * 路径
     */
    public void setFramePath(String framePath) {
        this.framePath = framePath;
    }

    /**
     * 获取持续时间
     */
    public float getLife() {
        return life;
    }

    /**
     * 同上
     */
    public void setLife(float life) {
        this.life = life;
    }

    /**
     * 获取差
     */
    public float getLifeVar() {
        return lifeVar;
    }

    /**
     * 设置差
     * 同上
     *
     * @param lifeVar 生命差
     */
    public void setLifeVar(float lifeVar) {
        this.lifeVar = lifeVar;
    }

    /**
     * 获取遮罩地址
     */
    public String getMaskPath() {
        return maskPath;
    }

    /**
     * 设置遮罩路径
     */
    public void setMaskPath(String maskPath) {
        this.maskPath = maskPath;
    }

    /**
     * 获取最大数量
     */
    public int getMaxParticles() {
        return maxParticles;
    }

    /**
     * 同上
     */
    public void setMaxParticles(int maxParticles) {
        this.maxParticles = maxParticles;
    }

    /**
     * 获取最大半径
     */
    public float getMaxRadius() {
        return maxRadius;
    }

    /**
     * 同上
     */
    public void setMaxRadius(float maxRadius) {
        this.maxRadius = maxRadius;
    }

    /**
     * 获取差
     */
    public float getMaxRadiusVar() {
        return maxRadiusVar;
    }

    /**
     * 同上
     */
    public void setMaxRadiusVar(float maxRadiusVar) {
        this.maxRadiusVar = maxRadiusVar;
    }

    /**
     * 获取最小半径
     */
    public float getMinRadius() {
        return minRadius;
    }

    /**
     * 同上
     */
    public void setMinRadius(float minRadius) {
        this.minRadius = minRadius;
    }

    /**
     * 获取差
     */
    public float getMinRadiusVar() {
        return minRadiusVar;
    }

    /**
     * 设置差
     * 同上
     */
    public void setMinRadiusVar(float minRadiusVar) {
        this.minRadiusVar = minRadiusVar;
    }

    /**
     * 径向加速度
     */
    public float getRadialAccel() {
        return radialAccel;
    }

    /**
     * 设置参数
     */
    public void setRadialAccel(float radialAccel) {
        this.radialAccel = radialAccel;
    }

    /**
     * 获取参数
     */
    public float getRadialAccelVar() {
        return radialAccelVar;
    }

    /**
     * 设置参数
     * 同上
     */
    public void setRadialAccelVar(float radialAccelVar) {
        this.radialAccelVar = radialAccelVar;
    }

    /**
     * 每秒旋转
     */
    public float getRotatePerSecond() {
        return rotatePerSecond;
    }

    /**
     * 同上
     */
    public void setRotatePerSecond(float rotatePerSecond) {
        this.rotatePerSecond = rotatePerSecond;
    }

    /**
     * 获取差
     */
    public float getRotatePerSecondVar() {
        return rotatePerSecondVar;
    }

    /**
     * 同上
     */
    public void setRotatePerSecondVar(float rotatePerSecondVar) {
        this.rotatePerSecondVar = rotatePerSecondVar;
    }

    /**
     * 是否需要旋转
     */
    public boolean isRotationIsDir() {
        return rotationIsDir;
    }

    /**
     * 同上
     */
    public void setRotationIsDir(boolean rotationIsDir) {
        this.rotationIsDir = rotationIsDir;
    }

    /**
     * 获取方位
     */
    public PointF getSourcePositionVar() {
        return sourcePositionVar;
    }

    /**
     * 设置方位
     */
    public void setSourcePositionVar(PointF sourcePositionVar) {
        // Setting null makes getConfig skip this value; a non-null value is written to the parcel
        // right after the version header.
        this.sourcePositionVar = sourcePositionVar;
    }

    /***
     * 获取绘制方式
     */
    public int getSourceRendingMode() {
        return sourceRendingMode;
    }

    /***
     * 设置绘制方式
     */
    public void setSourceRendingMode(int sourceRendingMode) {
        this.sourceRendingMode = sourceRendingMode;
    }

    /**
     * 获取startColor
     */
    public int getStartColor() {
        return startColor;
    }

    /**
     * 同上
     */
    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    /**
     * 获取差
     */
    public int getStartColorVar() {
        return startColorVar;
    }

    /**
     * 同上
     */
    public void setStartColorVar(int startColorVar) {
        this.startColorVar = startColorVar;
    }

    /**
     * 获取大小
     */
    public float getStartParticleSize() {
        return startParticleSize;
    }

    /**
     * 同上
     */
    public void setStartParticleSize(float startParticleSize) {
        this.startParticleSize = startParticleSize;
    }

    /**
     * 获取差
     */
    public float getStartParticleSizeVar() {
        return startParticleSizeVar;
    }

    /**
     * 同上
     */
    public void setStartParticleSizeVar(float startParticleSizeVar) {
        this.startParticleSizeVar = startParticleSizeVar;
    }

    /**
     * 获取开始方向
     */
    public float getStartSpain() {
        return startSpain;
    }

    /**
     * 同上
     */
    public void setStartSpain(float startSpain) {
        this.startSpain = startSpain;
    }

    /**
     * 获取开始方向差
     */
    public float getStartSpainVar() {
        return startSpainVar;
    }

    /**
     * 设置开始方向差
     */
    public void setStartSpainVar(float startSpainVar) {
        this.startSpainVar = startSpainVar;
    }

    /**
     * 切向加速度
     */
    public float getTangentialAccel() {
        return tangentialAccel;
    }

    /**
     * 同上
     */
    public void setTangentialAccel(float tangentialAccel) {
        this.tangentialAccel = tangentialAccel;
    }

    /**
     * 获取切向加速度差
     */
    public float getTangentialAccelVar() {
        return tangentialAccelVar;
    }

    /**
     * 同上
     */
    public void setTangentialAccelVar(float tangentialAccelVar) {
        this.tangentialAccelVar = tangentialAccelVar;
    }

    /**
     * 是否翻转
     */
    public boolean isyCoordFlipped() {
        return yCoordFlipped;
    }

    /**
     * 同上
     */
    public void setyCoordFlipped(boolean yCoordFlipped) {
        this.yCoordFlipped = yCoordFlipped;
    }

    /**
     * Deep-copies by writing this object into a pooled Parcel and reading it back into a fresh
     * instance, so the PointF fields become new objects and effectConfig is not carried over.
     */
    public ParticleConfig copy() {
        ParticleConfig copy = new ParticleConfig();
        Parcel parcelCopy = Parcel.obtain();
        this.writeToParcel(parcelCopy, 0);
        // Rewind to the start; without this, readFromParcel would begin reading at the end of what
        // was just written.
        parcelCopy.setDataPosition(0);
        copy.readFromParcel(parcelCopy);
        // Returns the Parcel to the pool; it must not be used after this.
        parcelCopy.recycle();
        return copy;
    }

    @Override
    public String toString() {
        // Lists each setting plus the cached engine object under the name mConfig, which is null
        // until getConfig has been called.
        return "ParticleConfig{" +
                "framePath='" + framePath + '\'' +
                ", maskPath='" + maskPath + '\'' +
                ", atlas=" + atlas +
                ", blendFunc=" + blendFunc +
                ", sourceRendingMode=" + sourceRendingMode +
                ", emitterType=" + emitterType +
                ", startColor=" + startColor +
                ", startColorVar=" + startColorVar +
                ", endColor=" + endColor +
                ", endColorVar=" + endColorVar +
                ", duration=" + duration +
                ", life=" + life +
                ", lifeVar=" + lifeVar +
                ", maxParticles=" + maxParticles +
                ", startParticleSize=" + startParticleSize +
                ", startParticleSizeVar=" + startParticleSizeVar +
                ", endParticleSize=" + endParticleSize +
                ", endParticleSizeVar=" + endParticleSizeVar +
                ", angle=" + angle +
                ", angleVar=" + angleVar +
                ", startSpain=" + startSpain +
                ", startSpainVar=" + startSpainVar +
                ", endSpain=" + endSpain +
                ", endSpainVar=" + endSpainVar +
                ", center=" + center +
                ", distance=" + distance +
                ", distanceVar=" + distanceVar +
                ", radialAccel=" + radialAccel +
                ", radialAccelVar=" + radialAccelVar +
                ", tangentialAccel=" + tangentialAccel +
                ", tangentialAccelVar=" + tangentialAccelVar +
                ", minRadius=" + minRadius +
                ", minRadiusVar=" + minRadiusVar +
                ", maxRadius=" + maxRadius +
                ", maxRadiusVar=" + maxRadiusVar +
                ", rotatePerSecond=" + rotatePerSecond +
                ", rotatePerSecondVar=" + rotatePerSecondVar +
                ", rotationIsDir=" + rotationIsDir +
                ", yCoordFlipped=" + yCoordFlipped +
                ", mConfig=" + effectConfig +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Header first: tag, then version, then the field added by that version, then the older
        // field list. readFromParcel reads in exactly this order, so any reordering or insertion
        // here must be mirrored there.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        // Version 1 field. writeParcelable records the PointF's class so readParcelable can
        // rebuild it, and a null is written and read back as null.
        dest.writeParcelable(this.sourcePositionVar, flags);
        dest.writeString(this.framePath);
        dest.writeString(this.maskPath);
        // Booleans are stored as one byte, 1 or 0; reading treats any non-zero byte as true.
        dest.writeByte(this.atlas ? (byte) 1 : (byte) 0);
        dest.writeInt(this.blendFunc);
        dest.writeInt(this.sourceRendingMode);
        dest.writeInt(this.emitterType);
        dest.writeInt(this.startColor);
        dest.writeInt(this.startColorVar);
        dest.writeInt(this.endColor);
        dest.writeInt(this.endColorVar);
        dest.writeFloat(this.duration);
        dest.writeFloat(this.life);
        dest.writeFloat(this.lifeVar);
        dest.writeInt(this.maxParticles);
        dest.writeFloat(this.startParticleSize);
        dest.writeFloat(this.startParticleSizeVar);
        dest.writeFloat(this.endParticleSize);
        dest.writeFloat(this.endParticleSizeVar);
        dest.writeFloat(this.angle);
        dest.writeFloat(this.angleVar);
        dest.writeFloat(this.startSpain);
        dest.writeFloat(this.startSpainVar);
        dest.writeFloat(this.endSpain);
        dest.writeFloat(this.endSpainVar);
        // Written as a Parcelable in the middle of the float run; a null center comes back null,
        // and getConfig would then pass null to the type 0 or type 2 shape call.
        dest.writeParcelable(this.center, flags);
        dest.writeFloat(this.distance);
        dest.writeFloat(this.distanceVar);
        dest.writeFloat(this.radialAccel);
        dest.writeFloat(this.radialAccelVar);
        dest.writeFloat(this.tangentialAccel);
        dest.writeFloat(this.tangentialAccelVar);
        dest.writeFloat(this.minRadius);
        dest.writeFloat(this.minRadiusVar);
        dest.writeFloat(this.maxRadius);
        dest.writeFloat(this.maxRadiusVar);
        dest.writeFloat(this.rotatePerSecond);
        dest.writeFloat(this.rotatePerSecondVar);
        dest.writeByte(this.rotationIsDir ? (byte) 1 : (byte) 0);
        dest.writeByte(this.yCoordFlipped ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads data from writeToParcel and also untagged data that begins directly with framePath.
     * The start position is saved so the untagged case can rewind and read the string again as
     * framePath. Example: if the first string is a file path, it does not equal VER_TAG, so
     * sourcePositionVar becomes null and reading restarts at that path.
     */
    public void readFromParcel(Parcel source) {
        final int pos = source.dataPosition();
        String TAG = source.readString();
        if (VER_TAG.equals(TAG)) {
            final int ver = source.readInt();
            // A tagged stream with a version below 1 holds no sourcePositionVar, so the field is
            // read only from version 1 up and otherwise keeps its current value.
            if (ver >= 1) {
                this.sourcePositionVar = source.readParcelable(PointF.class.getClassLoader());
            }
        } else {
            this.sourcePositionVar = null;
            source.setDataPosition(pos);
        }
        // From here the order matches both the untagged layout and writeToParcel after the header;
        // every remaining field is overwritten.
        this.framePath = source.readString();
        this.maskPath = source.readString();
        this.atlas = source.readByte() != 0;
        this.blendFunc = source.readInt();
        this.sourceRendingMode = source.readInt();
        this.emitterType = source.readInt();
        this.startColor = source.readInt();
        this.startColorVar = source.readInt();
        this.endColor = source.readInt();
        this.endColorVar = source.readInt();
        this.duration = source.readFloat();
        this.life = source.readFloat();
        this.lifeVar = source.readFloat();
        this.maxParticles = source.readInt();
        this.startParticleSize = source.readFloat();
        this.startParticleSizeVar = source.readFloat();
        this.endParticleSize = source.readFloat();
        this.endParticleSizeVar = source.readFloat();
        this.angle = source.readFloat();
        this.angleVar = source.readFloat();
        this.startSpain = source.readFloat();
        this.startSpainVar = source.readFloat();
        this.endSpain = source.readFloat();
        this.endSpainVar = source.readFloat();
        // The PointF class loader resolves the class name that writeParcelable stored.
        this.center = source.readParcelable(PointF.class.getClassLoader());
        this.distance = source.readFloat();
        this.distanceVar = source.readFloat();
        this.radialAccel = source.readFloat();
        this.radialAccelVar = source.readFloat();
        this.tangentialAccel = source.readFloat();
        this.tangentialAccelVar = source.readFloat();
        this.minRadius = source.readFloat();
        this.minRadiusVar = source.readFloat();
        this.maxRadius = source.readFloat();
        this.maxRadiusVar = source.readFloat();
        this.rotatePerSecond = source.readFloat();
        this.rotatePerSecondVar = source.readFloat();
        this.rotationIsDir = source.readByte() != 0;
        this.yCoordFlipped = source.readByte() != 0;
    }

    /**
     * Used by CREATOR; field initializers run first, then readFromParcel overwrites every field,
     * including center.
     */
    protected ParticleConfig(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Required by the Parcelable contract; Parcel.readParcelable and similar calls use it to build
     * instances and typed arrays.
     */
    public static final Creator<ParticleConfig> CREATOR = new Creator<ParticleConfig>() {
        @Override
        public ParticleConfig createFromParcel(Parcel source) {
            return new ParticleConfig(source);
        }

        @Override
        public ParticleConfig[] newArray(int size) {
            return new ParticleConfig[size];
        }
    };

}

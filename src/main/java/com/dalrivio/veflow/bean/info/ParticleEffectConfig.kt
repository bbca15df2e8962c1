/*
 * Holds a particle effect's emitter settings, with defaults preset on the primitive fields, and
 * turns them into the renderer's ParticleConfig. getParticleConfig copies each field across and
 * resolves the texture and mask file names against rootPath. It passes alpha, red, green and blue
 * components to MediaHelper.toArgbColor to build colors, and turns integer flags into booleans.
 * Parcelling sends only a marker int, so an unparcelled instance holds these defaults, not the
 * sender's values.
 */
package com.dalrivio.veflow.bean.info

import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import com.alvaza.models.ParticleConfig
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.cache.MediaHelper

/**@Description 粒子特效配置
 * 基本类型设置默认值
 */
class ParticleEffectConfig : Parcelable {
    /**
     * 特效目录
     */
    var rootPath: String? = null

    /**
     * 素材填充
     */
    private var textureFileName: String? = null

    /**
     * 生命
     */
    private var particleLifespan: Float = 1f
    /**
     * Each variance field, here and below, pairs with the base value above it and is copied into
     * the matching Var setting.
     */
    private var particleLifespanVariance: Float = 0f

    /**
     * 发射器类型
     */
    private var emitterType = 0

    /**
     * 最大粒子
     */
    private var maxParticles = 100

    /**
     * 中心点
     */
    private var gravityx = 0f
    /**
     * Together with gravityx, this becomes the config's center point, not a force.
     */
    private var gravityy = 0f

    /**
     * 角度
     */
    var angle = 0f
    private var angleVariance = 0f

    /**
     * 速度
     */
    private var speed = 0f
    private var speedVariance = 0f

    /**
     * 径向加速度
     */
    private var radialAcceleration = 0f
    private var radialAccelVariance = 0f

    /**
     * 切向加速度
     */
    private var tangentialAcceleration = 0f
    private var tangentialAccelVariance = 0f

    /**
     * 初始颜色和结束颜色
     */
    private var startColorRed = 1f
    private var startColorGreen = 1f
    private var startColorBlue = 1f
    private var startColorAlpha = 1f
    private var startColorVarianceRed = 0f
    private var startColorVarianceGreen = 0f
    private var startColorVarianceBlue = 0f
    private var startColorVarianceAlpha = 0f
    private var finishColorRed = 0f
    private var finishColorGreen = 0f
    private var finishColorBlue = 0f
    private var finishColorAlpha = 0f
    private var finishColorVarianceRed = 0f
    private var finishColorVarianceGreen = 0f
    private var finishColorVarianceBlue = 0f
    private var finishColorVarianceAlpha = 0f

    /**
     * 粒子大小
     */
    private var startParticleSize = 0f
    private var startParticleSizeVariance = 0f
    private var finishParticleSize = 0f
    private var finishParticleSizeVariance = 0f

    /**
     * 角度
     */
    private var rotationStart = 0f
    private var rotationStartVariance = 0f
    private var rotationEnd = 0f
    private var rotationEndVariance = 0f

    /**
     * 最大半径及偏移
     */
    private var maxRadius = 0f
    private var maxRadiusVariance = 0f

    /**
     * 最小半径及偏移
     */
    private var minRadius = 0f
    private var minRadiusVariance = 0f
    private var rotatePerSecond = 0f
    private var rotatePerSecondVariance = 0f
    /**
     * Passed through as is; -1 is the default when nothing sets it.
     */
    var duration: Float = -1f
    private var atlas = false
    private var blendFuncSource = 0
    var mask: Boolean = false

    /**
     * 遮罩素材
     */
    private var maskPath: String? = null

    var isTone: Boolean = false
    /**
     * Tri-state int: only 1 maps to true in getParticleConfig, so both the -1 default and 0 give
     * false.
     */
    private var rotationIsDir = -1
    private var sourceRendingMode = 0
    private var yCoordFlipped = -1
    /**
     * Leaves every field at its declared default; writeToParcel's counterpart builds instances
     * through this constructor.
     */
    constructor() {}

    /**
     * The path argument is used only when mask is true, and then it replaces the texture file as
     * the frame.
     */
    fun getParticleConfig(path: String?): ParticleConfig {
        val config = ParticleConfig()
        config.framePath = if (!mask)
            CachePathManager.joinPath(rootPath, textureFileName)
        else
            path
        // The mask path is always resolved against rootPath, whether mask is set or not.
        config.maskPath = CachePathManager.joinPath(rootPath, maskPath)
        config.isAtlas = atlas
        config.blendFunc = blendFuncSource
        config.sourceRendingMode = sourceRendingMode
        config.emitterType = emitterType
        config.life = particleLifespan
        config.lifeVar = particleLifespanVariance
        config.duration = duration
        config.maxParticles = maxParticles
        config.angle = angle
        config.angleVar = angleVariance
        config.startSpain = rotationStart
        config.startSpainVar = rotationStartVariance
        config.endSpain = rotationEnd
        config.endSpainVar = rotationEndVariance
        val mediaHelper = MediaHelper
        // The arguments go alpha first, unlike the red-green-blue-alpha order the fields are
        // declared in.
        config.startColor = mediaHelper.toArgbColor(startColorAlpha, startColorRed, startColorGreen, startColorBlue)
        config.startColorVar = mediaHelper.toArgbColor(startColorVarianceAlpha, startColorVarianceRed, startColorVarianceGreen, startColorVarianceBlue)
        config.endColor = mediaHelper.toArgbColor(finishColorAlpha, finishColorRed, finishColorGreen, finishColorBlue)
        config.endColorVar = mediaHelper.toArgbColor(finishColorVarianceAlpha, finishColorVarianceRed, finishColorVarianceGreen, finishColorVarianceBlue)
        config.startParticleSize = startParticleSize
        config.startParticleSizeVar = startParticleSizeVariance
        config.endParticleSize = finishParticleSize
        config.endParticleSizeVar = finishParticleSizeVariance
        config.center = PointF(gravityx, gravityy)
        // Speed and its variance are handed over as the config's distance values.
        config.distance = speed
        config.distanceVar = speedVariance
        config.radialAccel = radialAcceleration
        config.radialAccelVar = radialAccelVariance
        config.tangentialAccel = tangentialAcceleration
        config.tangentialAccelVar = tangentialAccelVariance
        config.minRadius = minRadius
        config.minRadiusVar = minRadiusVariance
        config.maxRadius = maxRadius
        config.maxRadiusVar = maxRadiusVariance
        config.rotatePerSecond = rotatePerSecond
        config.rotatePerSecondVar = rotatePerSecondVariance
        config.isRotationIsDir = rotationIsDir == 1
        // Same rule as rotationIsDir: only a stored 1 enables the flip.
        config.setyCoordFlipped(yCoordFlipped == 1)
        return config
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only a non-zero marker is written; no field values go into the parcel.
        parcel.writeInt(1)
    }

    class Creator : Parcelable.Creator<ParticleEffectConfig> {
        override fun createFromParcel(source: Parcel): ParticleEffectConfig? {
            val flag = source.readInt()
            // A zero marker gives null, and any other value gives a fresh default instance.
            return if (flag != 0) ParticleEffectConfig() else null
        }

        override fun newArray(size: Int): Array<ParticleEffectConfig?> {
            // Slots start as null and are filled by the caller.
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ParticleEffectConfig> = Creator()
    }
}

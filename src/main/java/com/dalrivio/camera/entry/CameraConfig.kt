/*
 * Holds the recorder settings and carries them between components as a Parcelable. A fluent
 * Builder collects values through its chained set methods, since its own properties have private
 * setters. build() passes the builder to the private constructor, whose init copies each value
 * across. Properties declared var can still be changed on a built config, and writeToParcel reads
 * their current values. The parcel holds a 1 marker and then 22 values in a fixed order, and
 * Creator must read them back in exactly that order through a fresh Builder.
 */
package com.dalrivio.camera.entry

import android.os.Parcel
import android.os.Parcelable
import android.view.Gravity

/**
 * Only built through Builder or the no-argument constructor; the music camera's type-1 setup
 * overrides the fields declared var.
 */
class CameraConfig private constructor(builder: Builder) : Parcelable {

    /**
     * Defaults apply when a setter is never called: music, original sound, auto focus and
     * stabilization are on, quality is 1 and gravity is START or TOP. Every other number is zero,
     * every other flag is off, the other strings are empty and both music strings are null.
     */
    class Builder {
        var cameraId = 0
            private set
        var bitrate = 0
            private set
        var focusX = 0f
            private set
        var focusY = 0f
            private set
        var fullScreen = false
            private set
        var musicEnabled = true
            private set
        var artists: String? = null
            private set
        var relativePath: String? = null
            private set
        var soundEnabled = true
            private set
        var recordAudio = false
            private set
        var recordVideo = false
            private set
        var pauseEnabled = false
            private set
        var torchEnabled = false
            private set
        var autoFocus = true
            private set
        var url = ""
            private set
        var path = ""
            private set
        var gravity = Gravity.START or Gravity.TOP
            private set
        var offsetX = 0
            private set
        var offsetY = 0
            private set
        var quality = 1
            private set
        var stabilization = true
            private set
        var suffix = ""
            private set

        /**
         * Each setter stores its argument unchecked and returns this builder, so calls chain and a
         * later call to the same setter overwrites an earlier one.
         */
        fun setCameraId(cameraId: Int): Builder {
            this.cameraId = cameraId
            return this
        }

        /**
         * 设置视频质量
         */
        fun setQuality(quality: Int): Builder {
            this.quality = quality
            return this
        }

        fun setRecordAudio(recordAudio: Boolean): Builder {
            this.recordAudio = recordAudio
            return this
        }

        fun setRecordVideo(recordVideo: Boolean): Builder {
            this.recordVideo = recordVideo
            return this
        }

        fun setPauseEnabled(pauseEnabled: Boolean): Builder {
            this.pauseEnabled = pauseEnabled
            return this
        }

        fun setTorchEnabled(torchEnabled: Boolean): Builder {
            this.torchEnabled = torchEnabled
            return this
        }

        /**
         * 设置背景音乐
         */
        fun setMusic(musicEnabled: Boolean, artists: String, relativePath: String): Builder {
            // setMusic is the only route that sets artists and relativePath; without it both stay
            // null.
            this.musicEnabled = musicEnabled
            this.artists = artists
            this.relativePath = relativePath
            return this
        }

        /**
         * 设置拍摄输出视频质量
         */
        fun setQualityLevel(quality: Int): Builder {
            // This writes the same quality field as setQuality, so whichever of the two runs last
            // decides the value.
            this.quality = quality
            return this
        }

        /**
         * 点击对焦位置
         */
        fun setFocus(focusX: Float, focusY: Float): Builder {
            this.focusX = focusX
            this.focusY = focusY
            return this
        }

        /**
         * 是否开启原音
         */
        fun setSoundEnabled(soundEnabled: Boolean): Builder {
            this.soundEnabled = soundEnabled
            return this
        }

        /**
         * 是否全屏
         */
        fun setFullScreen(fullScreen: Boolean): Builder {
            this.fullScreen = fullScreen
            return this
        }

        /**
         * 设置路径及其摆放位置
         */
        fun setPlacement(
            path: String, gravity: Int = Gravity.START or Gravity.TOP,
            offsetX: Int = 0, offsetY: Int = 0
        ): Builder {
            // An empty path here leaves the watermark off, because isWatermarkEnabled compares
            // path with the empty string.
            this.path = path
            this.gravity = gravity
            this.offsetX = offsetX
            this.offsetY = offsetY
            return this
        }

        /**
         * 是否自动对焦
         */
        fun setAutoFocus(autoFocus: Boolean): Builder {
            this.autoFocus = autoFocus
            return this
        }

        /**
         * 使用build方法构造CameraConfig
         */
        fun build() = CameraConfig(this)

        fun setUrl(url: String): Builder {
            this.url = url
            return this
        }

        fun setBitrate(bitrate: Int): Builder {
            this.bitrate = bitrate
            return this
        }

        /**
         * 文件名后缀
         */
        fun setSuffix(suffix: String): Builder {
            this.suffix = suffix
            return this
        }

        /**
         * 视频防抖
         */
        fun setStabilization(stabilization: Boolean): Builder {
            this.stabilization = stabilization
            return this
        }
    }

    /**
     * Fields declared var can be reassigned after build, and writeToParcel reads the current
     * values, so such changes travel with the parcel.
     */
    val url: String
    val cameraId: Int
    var bitrate: Int
    val focusX: Float
    val focusY: Float
    var isFullScreen: Boolean
    var isMusicEnabled: Boolean
    val artists: String?
    val relativePath: String?
    var isSoundEnabled: Boolean
    val isRecordAudio: Boolean
    var isRecordVideo: Boolean
    var isPauseEnabled: Boolean
    val isTorchEnabled: Boolean
    val isAutoFocus: Boolean
    val path: String
    val gravity: Int
    val offsetX: Int
    val offsetY: Int
    val quality: Int
    var isStabilization: Boolean
    val suffix: String

    /**
     * The watermark is the picture placed through setPlacement: on when a path is set.
     */
    val isWatermarkEnabled: Boolean
        get() = path != ""
    /**
     * These getters read the placement fields on each call and add no state of their own.
     */
    val watermarkPath: String
        get() = path
    val watermarkGravity: Int
        get() = gravity
    val watermarkXAdj: Int
        get() = offsetX
    val watermarkYAdj: Int
        get() = offsetY

    /**
     * The builder sets none of these, so the recorder runs with them: key frame every second,
     * no time limit (0), the session's clips are returned as videos, and one shot ends it.
     */
    val keyFrameTime: Int = 1
    val maxDuration: Float = 0f
    val minDuration: Float = 0f
    val finishOption: Boolean = false
    val isContinuousCapture: Boolean = false

    /**
     * Copies every builder value once, so later setter calls on the same builder leave this config
     * unchanged; keyFrameTime and the other fixed fields are not taken from the builder.
     */
    init {
        url = builder.url
        cameraId = builder.cameraId
        bitrate = builder.bitrate
        focusX = builder.focusX
        focusY = builder.focusY
        path = builder.path
        gravity = builder.gravity
        offsetX = builder.offsetX
        offsetY = builder.offsetY
        quality = builder.quality
        isFullScreen = builder.fullScreen
        isMusicEnabled = builder.musicEnabled
        artists = builder.artists
        relativePath = builder.relativePath
        isSoundEnabled = builder.soundEnabled
        isRecordAudio = builder.recordAudio
        isRecordVideo = builder.recordVideo
        isPauseEnabled = builder.pauseEnabled
        isTorchEnabled = builder.torchEnabled
        isAutoFocus = builder.autoFocus
        isStabilization = builder.stabilization
        suffix = builder.suffix
    }

    /**
     * Gives a config that has all the Builder defaults.
     */
    constructor() : this(Builder())

    /**
     * Zero, because the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Presence marker that Creator reads first; a 0 there makes it return null.
        dest.writeInt(1)
        dest.writeString(url)
        dest.writeInt(cameraId)
        dest.writeInt(bitrate)
        dest.writeFloat(focusX)
        dest.writeFloat(focusY)
        // Booleans go out as 1 or 0, and Creator reads any nonzero int as true.
        dest.writeInt(if (isFullScreen) 1 else 0)
        dest.writeInt(if (isMusicEnabled) 1 else 0)
        // Both music strings may be null; Creator calls setMusic only when both come back
        // non-null.
        dest.writeString(artists)
        dest.writeString(relativePath)
        dest.writeInt(if (isSoundEnabled) 1 else 0)
        dest.writeInt(if (isRecordAudio) 1 else 0)
        dest.writeInt(if (isRecordVideo) 1 else 0)
        dest.writeInt(if (isPauseEnabled) 1 else 0)
        dest.writeInt(if (isTorchEnabled) 1 else 0)
        dest.writeInt(if (isAutoFocus) 1 else 0)
        // Placement goes out as path, gravity, offsetX, offsetY, the same order in which
        // setPlacement takes its arguments on the read side.
        dest.writeString(path)
        dest.writeInt(gravity)
        dest.writeInt(offsetX)
        dest.writeInt(offsetY)
        dest.writeInt(quality)
        dest.writeInt(if (isStabilization) 1 else 0)
        // The fixed recorder fields such as keyFrameTime are not written, so a config read back
        // always has their built-in values.
        dest.writeString(suffix)
    }

    class Creator: Parcelable.Creator<CameraConfig> {
        override fun createFromParcel(parcel: Parcel): CameraConfig? {
            // Returns null only on a 0 marker; any other value counts as present.
            if (parcel.readInt() == 0) return null
            // Kotlin evaluates arguments left to right, so setFocus gets focusX then focusY in the
            // order they were written; a null url becomes the empty string.
            val builder = Builder()
                .setUrl(parcel.readString() ?: "")
                .setCameraId(parcel.readInt())
                .setBitrate(parcel.readInt())
                .setFocus(parcel.readFloat(), parcel.readFloat())
                .setFullScreen(parcel.readInt() != 0)
            // The music fields go into locals because setMusic needs both strings non-null.
            val musicEnabled = parcel.readInt() != 0
            val artists = parcel.readString()
            val relativePath = parcel.readString()
            if (artists != null && relativePath != null) {
                builder.setMusic(musicEnabled, artists, relativePath)
            }
            // Reads continue in write order; a null path becomes empty, which leaves the watermark
            // off, and quality comes back through setQuality.
            builder.setSoundEnabled(parcel.readInt() != 0)
                .setRecordAudio(parcel.readInt() != 0)
                .setRecordVideo(parcel.readInt() != 0)
                .setPauseEnabled(parcel.readInt() != 0)
                .setTorchEnabled(parcel.readInt() != 0)
                .setAutoFocus(parcel.readInt() != 0)
                .setPlacement(parcel.readString() ?: "", parcel.readInt(), parcel.readInt(), parcel.readInt())
                .setQuality(parcel.readInt())
                .setStabilization(parcel.readInt() != 0)
                .setSuffix(parcel.readString() ?: "")
            val config = builder.build()
            // Restores the written flag even when setMusic was skipped: a config written with
            // music off and null strings would otherwise come back with the default true.
            config.isMusicEnabled = musicEnabled
            return config
        }

        /**
         * Returns an array of nulls of the requested size for the Parcelable framework to fill.
         */
        override fun newArray(size: Int): Array<CameraConfig?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField makes CREATOR a static field on CameraConfig, where Android's Parcelable lookup
         * expects it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CameraConfig> = Creator()
    }
}

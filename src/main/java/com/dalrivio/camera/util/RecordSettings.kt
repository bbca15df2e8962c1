package com.dalrivio.camera.util

import android.content.Context
import com.alvaza.BaseVirtual
import com.dalrivio.camera.entry.CameraManager

/**
 * 录制参数: the record size, bitrate and microphone factor the recorder screens start with, from the
 * saved recorder settings ("camera_record" preferences), and the frame ratio of each aspect mode.
 * Aspect modes: 0 = full screen, 1 = 1:1, 2 = 3:4, 3 = 4:3, 4 = 9:16, 5 = 16:9.
 * Size modes: 1 = 480p, 2 = 720p, 3 = 1080p, 4 = 2K, 5 = 4K, 6 = auto.
 */
object RecordSettings {
    const val PREFS_NAME = "camera_record"
    const val KEY_BITRATE = "bitrate"
    const val KEY_SIZE_MODE = "size_mode"
    const val KEY_MIC_FACTOR = "mic_factor"

    private val prefs
        get() = CameraManager.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** kbps; the 720p preset's 1400 plus 400 */
    fun getVideoBitrate(): Int = prefs.getInt(KEY_BITRATE, 1800)

    /** 100 leaves the microphone level as it is */
    fun getMicFactor(): Int = prefs.getInt(KEY_MIC_FACTOR, 100)

    /**
     * Width / height of the preview frame for an aspect mode; full screen is measured by the
     * screens themselves and counts as 9:16 here.
     */
    fun getAspectRatio(mode: Int): Double = when (mode) {
        1 -> 1.0
        2 -> 3.0 / 4
        3 -> 4.0 / 3
        5 -> 16.0 / 9
        else -> 9.0 / 16
    }

    /**
     * The saved size mode's short side, the other side from the mode's ratio, both even.
     */
    fun getRecordSize(mode: Int): BaseVirtual.Size {
        val shortSide = when (prefs.getInt(KEY_SIZE_MODE, 2)) {
            1 -> 480
            2 -> 720
            4 -> 1440
            5 -> 2160
            else -> 1080
        }
        val ratio = getAspectRatio(mode)
        return if (ratio <= 1) {
            BaseVirtual.Size(shortSide, even(shortSide / ratio))
        } else {
            BaseVirtual.Size(even(shortSide * ratio), shortSide)
        }
    }

    fun getVideoSize(mode: Int): BaseVirtual.Size = getRecordSize(mode)

    private fun even(value: Double): Int = (Math.round(value / 2) * 2).toInt()
}

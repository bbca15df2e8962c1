package com.dalrivio.camera.utils

import android.content.Context
import com.dalrivio.camera.entry.CameraManager
import com.dalrivio.camera.util.RecordSettings

/**
 * The recorder settings that the settings panel saves, in the preferences the recorder screens read
 * through [RecordSettings]: bitrate (kbps), size mode and microphone factor, and the nine-line grid
 * and volume-key recording switches.
 */
object CameraConfiguration {
    private const val KEY_RECORD_LINE = "record_line"
    private const val KEY_VOLUME_KEY = "record_volume_key"

    private val prefs
        get() = CameraManager.context.getSharedPreferences(RecordSettings.PREFS_NAME, Context.MODE_PRIVATE)

    /** The saved size mode; 2 (720p) until one is saved, as [RecordSettings] reads it. */
    fun getRecorderSizeMode(): Int = prefs.getInt(RecordSettings.KEY_SIZE_MODE, 2)

    fun saveRecorderConfig(bitrate: Int, sizeMode: Int, micFactor: Int) {
        prefs.edit()
            .putInt(RecordSettings.KEY_BITRATE, bitrate)
            .putInt(RecordSettings.KEY_SIZE_MODE, sizeMode)
            .putInt(RecordSettings.KEY_MIC_FACTOR, micFactor)
            .apply()
    }

    fun saveRecordLine(enable: Boolean) {
        prefs.edit().putBoolean(KEY_RECORD_LINE, enable).apply()
    }

    fun saveRecordVolumeKey(enable: Boolean) {
        prefs.edit().putBoolean(KEY_VOLUME_KEY, enable).apply()
    }
}

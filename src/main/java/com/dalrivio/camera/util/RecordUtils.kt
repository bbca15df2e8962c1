/*
 * Time conversions and a free-space check for recordings.
 */
package com.dalrivio.camera.util

import android.os.StatFs
import java.util.Locale

/**
 * Free space a recording needs at least: 100 MB.
 */
private const val MIN_RECORD_SPACE = 100L * 1024 * 1024

fun Long.toSeconds(): Float = this / 1000f

/** seconds -> milliseconds */
fun toMillis(seconds: Float): Int = (seconds * 1000).toInt()

/** milliseconds -> mm:ss */
fun formatTime(millis: Int): String {
    val seconds = millis / 1000
    // 125000 ms gives 02:05; minutes are not capped, so an hour shows 60:00.
    return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
}

fun hasEnoughSpace(dir: String): Boolean {
    return try {
        StatFs(dir).availableBytes >= MIN_RECORD_SPACE
    } catch (e: IllegalArgumentException) {
        false
    }
}

/*
 * Top-level helpers that pass path checks to FileUtil, with JvmName variants for Java callers,
 * plus color and fixed-point conversions.
 */
package app.media

import android.graphics.Color

fun String.fileExists(): Boolean {
    return FileUtil.exists(this)
}

fun String.fileNotExists(): Boolean {
    return !fileExists()
}

@JvmName("fileExistsAt")
fun fileExists(path: String): Boolean = path.fileExists()

@JvmName("fileNotExistsAt")
fun fileNotExists(path: String): Boolean = path.fileNotExists()

fun IntArray.toColor(): Int {
    return if (this.size == 3) Color.argb(255, this[0], this[1], this[2]) else 0
}

fun scaleToInt(value: Float): Int {
    // Truncates rather than rounds, so 1.2345f gives 1234.
    return (value * 1000).toInt()
}

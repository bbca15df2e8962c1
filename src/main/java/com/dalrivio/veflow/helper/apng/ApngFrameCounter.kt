package com.dalrivio.veflow.helper.apng

import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream

/**
 * Reads the frame count of an animated PNG (its acTL chunk); 0 for a still PNG or an unreadable
 * file.
 */
object ApngFrameCounter {

    fun getFrameCount(file: File): Int {
        return try {
            DataInputStream(FileInputStream(file).buffered()).use { input ->
                if (!ApngFrameSource.readSignature(input)) return 0
                var count = -1
                while (count < 0) {
                    val length = input.readInt()
                    when (ApngFrameSource.readType(input)) {
                        "acTL" -> count = input.readInt()
                        "IDAT", "IEND" -> count = 0
                        else -> input.skipBytes(length + 4)
                    }
                }
                count
            }
        } catch (e: Exception) {
            0
        }
    }
}

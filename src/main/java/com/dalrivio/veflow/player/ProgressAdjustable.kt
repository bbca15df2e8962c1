/*
 * Contract for reading and writing a float progress value.
 */
package com.dalrivio.veflow.player

interface ProgressAdjustable {
    fun getProgress(): Float
    fun setProgress(progress: Float)
}

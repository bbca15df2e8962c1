/*
 * Declares the same float progress getter and setter as ProgressAdjustable, but as a separate,
 * unrelated type.
 */
package com.dalrivio.veflow.player

interface ProgressBindable {
    fun getProgress(): Float
    fun setProgress(progress: Float)
}

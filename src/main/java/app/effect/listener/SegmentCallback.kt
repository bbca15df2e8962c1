/*
 * Delivers a segmentation result as a bitmap or raw pixels, or an error.
 */
package app.effect.listener

import android.graphics.Bitmap
import java.nio.ByteBuffer

interface SegmentCallback {

    fun onSuccess(bitmap: Bitmap)
    fun onError(errorInt: Int, errorStr: String)

    fun onPixels(pixels: ByteBuffer, width: Int, height: Int)
}

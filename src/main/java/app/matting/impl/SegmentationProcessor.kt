/*
 * Produces person segmentation masks with an ML Kit Segmenter created from the
 * SelfieSegmenterConfig. init creates the segmenter. process hands the mask to a SegmentCallback
 * either as raw buffer data or as a white bitmap whose alpha carries each pixel's confidence.
 * processAsync returns the same bitmap from a coroutine. Without init, or after close, both report
 * error code 0 "uninitialized".
 */
package app.matting.impl

import android.graphics.Bitmap
import android.graphics.Color
import app.effect.listener.SegmentCallback
import app.matting.ImageProcessor
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.segmentation.SegmentationMask
import com.google.mlkit.vision.segmentation.Segmenter
import com.dalrivio.engine.bean.EngineException
import com.dalrivio.engine.bean.model.SelfieSegmenterConfig
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * MLKit分割处理器
 * 使用Google ML Kit进行人像分割
 */
class SegmentationProcessor(
    val config: SelfieSegmenterConfig
) : ImageProcessor() {
    private var segmenter: Segmenter? = null
    private fun convertMask(mask: SegmentationMask): Bitmap {
        return mask.maskToBitmap()
    }

    /**
     * Reads one float per pixel in row order from the buffer's current position, so it consumes
     * the buffer, and a second call on the same mask would run past its end. A confidence of 0.5
     * gives alpha 127, because 127.5 is truncated.
     */
    private fun SegmentationMask.maskToBitmap(): Bitmap {
        val buffer = this.buffer
        val width = this.width
        val height = this.height

        val allPixels = IntArray(width * height)

        // 每个像素的置信度作为白色像素的透明度
        for (i in allPixels.indices) {
            val backgroundConfidence = buffer.getFloat()
            val alpha = (backgroundConfidence * 255).toInt()
            allPixels[i] = Color.argb(alpha, 255, 255, 255)
        }

        return Bitmap.createBitmap(allPixels, width, height, Bitmap.Config.ARGB_8888)
    }

    override fun process(bitmap: Bitmap, listener: SegmentCallback) {
        segmenter?.let {
            val inputImage = InputImage.fromBitmap(bitmap, 0)
            it.process(inputImage).addOnSuccessListener {
                // 模式为4时直接回调原始掩码数据
                if (config.getMode() == 4) {
                    // In this branch the buffer is handed over unread, so the callback gets every
                    // float from its current position.
                    listener.onPixels(it.buffer, it.width, it.height)
                } else {
                    val mask = convertMask(it)
                    listener.onSuccess(mask)
                }
            }.addOnFailureListener {
                listener.onError(it.hashCode(), it.toString())
            }
        } ?: listener.onError(0, "uninitialized")
    }

    override fun init() {
        segmenter?.close()
        segmenter = config.createSegmenter()
    }

    override fun close() {
        segmenter?.close()
        segmenter = null
    }

    /**
     * Unlike process, this always converts the mask to a bitmap regardless of mode. Failures carry
     * the exception's hash code as the error code.
     */
    override suspend fun processAsync(bitmap: Bitmap): Bitmap {
        return suspendCancellableCoroutine { continuation ->
            val segmenter = this.segmenter
            if (segmenter == null) {
                continuation.resumeWithException(EngineException(0, "uninitialized"))
                return@suspendCancellableCoroutine
            }
            val inputImage = InputImage.fromBitmap(bitmap, 0)
            segmenter.process(inputImage).addOnSuccessListener {
                continuation.resume(convertMask(it))
            }.addOnFailureListener {
                continuation.resumeWithException(EngineException(it.hashCode(), it.toString()))
            } ?: continuation.resumeWithException(EngineException(0, "uninitialized"))
        }
    }
}

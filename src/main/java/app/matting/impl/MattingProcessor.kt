/*
 * Runs image matting through a Mattinger built from the MattingConfig, and delivers the result
 * either to a SegmentCallback or as a suspended return value. init must be called first. Until
 * then, or after close, both entry points report error code 0 "uninitialized". Both paths read the
 * single mattinger field, so init and close replace or drop it for every later call.
 */
package app.matting.impl

import android.graphics.Bitmap
import app.effect.listener.SegmentCallback
import app.matting.ImageProcessor
import com.alvaza.matting.InputImage
import com.alvaza.matting.Mattinger
import com.dalrivio.engine.bean.EngineException
import com.dalrivio.engine.bean.model.MattingConfig
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * VESDK抠像处理器
 * 使用VESDK引擎进行图像抠像
 */
class MattingProcessor(
    val config: MattingConfig
) : ImageProcessor() {
    private var mattinger: Mattinger? = null

    override fun process(bitmap: Bitmap, listener: SegmentCallback) {
        mattinger?.let {
            val inputImage = InputImage.fromBitmap(bitmap)
            // If process returns null, the chain yields null, so the elvis below reports the
            // uninitialized error and no listener is attached.
            it.process(inputImage)?.addOnSuccessListener {
                if (it.data != null) {
                    val bitmap = Bitmap.createBitmap(it.data)
                    it.data.recycle()
                    listener.onSuccess(bitmap)
                } else {
                    listener.onError(1, "未识别")
                }
            }?.addOnFailureListener {
                listener.onError(it.hashCode(), it.toString())
            }
        } ?: listener.onError(0, "uninitialized")
    }

    override fun init() {
        close() // 确保先释放之前的mattinger
        mattinger = config.createMattinger()
    }

    override fun close() {
        mattinger?.close()
        mattinger = null
    }

    /**
     * Calls processSync on the caller's thread and resumes before the block returns, so the
     * coroutine never waits on a callback. Error codes 0 and 1 match those of process.
     */
    override suspend fun processAsync(bitmap: Bitmap): Bitmap {
        return suspendCancellableCoroutine { continuation ->
            val mattinger = this.mattinger
            if (mattinger == null) {
                continuation.resumeWithException(EngineException(0, "uninitialized"))
                return@suspendCancellableCoroutine
            }

            val inputImage = InputImage.fromBitmap(bitmap)
            val result = mattinger.processSync(inputImage)

            if (result == null || result.data == null) {
                continuation.resumeWithException(EngineException(1, "未识别"))
            } else {
                val resultBitmap = Bitmap.createBitmap(result.data)
                result.data.recycle()
                continuation.resume(resultBitmap)
            }
        }
    }
}

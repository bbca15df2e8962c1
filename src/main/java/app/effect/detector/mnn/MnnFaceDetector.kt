/*
 * Detects faces in a bitmap and reports each as a BeautyFaceInfo2 with its id, the bitmap's aspect
 * ratio, and a box and 106 key points given as fractions of the bitmap size. createDetector builds
 * the native detector asynchronously, so until the callback stores it, asyncProcess reports empty
 * lists. releaseDetector bumps a generation counter. A creation callback that arrives after a
 * release or a newer request then frees its instance instead of keeping it. asyncProcess runs
 * inference on the caller's thread and calls the listener before returning.
 */
package app.effect.detector.mnn

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF
import app.effect.detector.BaseDetector
import app.effect.listener.SegmentsListener
import com.alibaba.android.mnnkit.actor.FaceDetector
import com.alibaba.android.mnnkit.entity.FaceDetectionReport
import com.alibaba.android.mnnkit.entity.MNNFlipType
import com.alibaba.android.mnnkit.intf.InstanceCreatedListener
import com.alibaba.android.mnnkit.monitor.MNNMonitor
import com.alvaza.base.lib.utils.LogUtil
import com.dalrivio.engine.bean.BeautyFaceInfo2

class MnnFaceDetector(private val context: Context) : BaseDetector<SegmentsListener>() {
    private val tag = "MNNKitFace"

    private var detector: FaceDetector? = null

    /**
     * Captured by createDetector and bumped by each release; a creation callback whose captured
     * value no longer matches discards its instance. Volatile so that comparison sees increments
     * made on other threads.
     */
    @Volatile
    private var generation = 0
    private fun mapKeyPoints(
        report: FaceDetectionReport?,
        scaleX: Float,
        scaleY: Float
    ): Array<PointF?> {
        // Key points arrive as interleaved x,y floats, so 106 points need at least 212 values;
        // with a null report or fewer values every entry stays null. Dividing by the bitmap size
        // gives fractions, e.g. x = 128 in a 256-wide bitmap becomes 0.5.
        val newPoints = arrayOfNulls<PointF>(106)
        if (report != null && report.keyPoints != null && report.keyPoints.size >= 212) {
            val oldPoints: FloatArray = report.keyPoints
            for (i in 0 until 106) {
                val x: Float = oldPoints[2 * i]
                val y: Float = oldPoints[2 * i + 1]
                newPoints[i] = PointF(x / scaleX, y / scaleY)
            }

        }
        return newPoints
    }

    /**
     * 检测位图中的人脸，结果通过 [call] 回调
     * @param bitmap
     */
    fun asyncProcess(bitmap: Bitmap, call: SegmentsListener) {
        val faceInfos = mutableListOf<BeautyFaceInfo2>()
        val detector = detector
        if (detector != null) {
            val result = detector.inference(
                bitmap,
                0L,
                0,
                0,
                MNNFlipType.FLIP_NONE
            )
            if (result != null) {

                if (result.isNotEmpty()) {
                    for (face in result) {
                        val faceKeyPoint: Array<PointF?> =
                            mapKeyPoints(
                                face,
                                (bitmap.width * 1.0f),
                                (bitmap.height * 1.0f)
                            )
                        // Box edges are normalized the same way, e.g. left 64 and right 192 in a
                        // 256-wide bitmap give 0.25 and 0.75.
                        val faceRect = RectF(
                            face.rect.left * 1.0f / bitmap.width,
                            face.rect.top * 1.0f / bitmap.height,
                            face.rect.right * 1.0f / bitmap.width,
                            face.rect.bottom * 1.0f / bitmap.height
                        )
                        // Second argument is width over height, e.g. 256 x 192 gives about 1.33.
                        val beautyFaceInfo = BeautyFaceInfo2(
                            face.faceID,
                            bitmap.width * 1.0f / bitmap.height,
                            faceRect,
                            faceKeyPoint
                        )
                        faceInfos.add(beautyFaceInfo)

                    }
                } else {
                    LogUtil.i(tag, "asyncProcess:  _inference  is empty ")
                }

            } else {
                LogUtil.i(tag, "asyncProcess: mFaceDetector is null ")
            }


        } else {
            LogUtil.i(tag, "asyncProcess: mFaceDetector is null ")
        }
        // Reached on every branch, so an empty list is reported when there is no detector or no
        // face.
        call.onSegmentsResult(faceInfos)
    }

    /**
     * 异步创建人脸检测器
     */
    fun createDetector() {
        // Releasing first bumps generation, so a creation still pending from an earlier call
        // discards its instance when it finishes.
        releaseDetector()
        val requested = generation
        val faceDetectorConfig = FaceDetector.FaceDetectorCreateConfig()
        faceDetectorConfig.mode = FaceDetector.FaceDetectMode.MOBILE_DETECT_MODE_VIDEO
        FaceDetector.createInstanceAsync(
            context,
            faceDetectorConfig,
            object : InstanceCreatedListener<FaceDetector> {
                override fun onSucceeded(instance: FaceDetector) {
                    if (requested == generation) {
                        detector = instance
                    } else {
                        instance.release()
                    }
                }

                // Failure is ignored: detector stays null and later asyncProcess calls report
                // empty lists.
                override fun onFailed(errorCode: Int, error: Error) {

                }

            })
        MNNMonitor.setMonitorEnable(false)


    }

    /**
     * 释放人脸检测器
     */
    fun releaseDetector() {
        detector?.run {

            release()
        }
        detector = null
        // Bumped even when no detector existed, which invalidates any creation still in flight.
        generation++
    }
}

/*
 * Wraps an MNN-Kit face detector behind the FaceEngine interface. create() releases any existing
 * detector, then asks the config to build a new one through a callback, which stores it and
 * reports to the init listener. asyncProcess runs inference on a bitmap and turns each detection
 * report into a BeautyFaceInfo. Its rectangle and landmarks are scaled to 0..1 by the bitmap size,
 * and a pose hint comes from pitch and yaw. Until the callback has stored a detector, processing
 * reports failure code 0.
 */
package com.dalrivio.engine.face.engine

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF

import com.alibaba.android.mnnkit.actor.FaceDetector
import com.alibaba.android.mnnkit.entity.FaceDetectionReport
import com.alibaba.android.mnnkit.entity.MNNFlipType
import com.dalrivio.engine.bean.BeautyFaceInfo
import com.dalrivio.engine.bean.base.BaseFaceConfig
import com.dalrivio.engine.bean.config.MNNKitFaceConfig
import com.dalrivio.engine.face.FaceEngine
import com.dalrivio.engine.listener.OnEngineFaceListener
import com.dalrivio.engine.listener.OnEngineInitListener

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.math.abs

/**
 * MNN-Kit人脸检测
 */
class MNNKitFace(val config: MNNKitFaceConfig, val listener: OnEngineInitListener? = null) : FaceEngine() {

    private var mFaceDetector: FaceDetector? = null

    override fun create() {
        // Releasing first means a repeated create() frees the previous detector before a new one
        // is assigned.
        release()
        config.initDetector { faceDetector ->
            mFaceDetector = faceDetector
            // Reports true only when the config callback supplied a non-null detector.
            listener?.init(mFaceDetector != null)
        }
    }

    override fun release() {
        mFaceDetector?.release()
        mFaceDetector = null
    }

    override fun asyncProcess(bitmap: Bitmap, listener: OnEngineFaceListener) {
        // If the detector is null or inference returns null, the elvis operator at the end reports
        // "uninitialized" with code 0.
        mFaceDetector?.inference(bitmap, 0, 0, 0, MNNFlipType.FLIP_NONE)?.also {
            if(it.isNotEmpty()) {
                listener.onSuccess(ArrayList<BeautyFaceInfo>().apply {
                    it.forEach { faceDetectionReport ->
                        add(BeautyFaceInfo(
                                faceDetectionReport.faceID,
                                bitmap.width * 1f/bitmap.height,
                                RectF(
                                        faceDetectionReport.rect.left * 1f / bitmap.width,
                                        faceDetectionReport.rect.top * 1f / bitmap.height,
                                        faceDetectionReport.rect.right * 1f / bitmap.width,
                                        faceDetectionReport.rect.bottom * 1f / bitmap.height
                                ),
                                getPointFList(faceDetectionReport, bitmap.width * 1f, bitmap.height * 1f),
                                faceInfo(faceDetectionReport)
                        ))
                    }
                })
            }else{
                // An empty report array means no face was found and gives code 1.
                listener.onFail(1, "未识别")
            }
        } ?: listener.onFail(0, "uninitialized")
    }

    /**
     * 提示信息
     */
    private fun faceInfo(faceDetectionReport: FaceDetectionReport) : String?{
        // The report angles are converted from radians to degrees before the thresholds are
        // checked.
        val pitch = faceDetectionReport.pitch * 180.0 / Math.PI
        val yaw = faceDetectionReport.yaw * 180.0 / Math.PI
        var result: String? = null

        // The window is asymmetric: pitch below -2.5° or above 12.5° produces a hint, and anything
        // in between produces none.
        if (pitch < 0.0) {
            if (abs(pitch) > 2.5) {
                result = "请抬头"
            }
        } else {
            if (pitch > 12.5) {
                result = "请低头"
            }
        }

        // With yaw beyond ±10°, a turn hint is appended or started, so pitch -5° with yaw 15°
        // gives a combined message.
        if (abs(yaw) > 10.0f) {
            if (result != null) {
                result += ",同时偏头"
            } else {
                result = "请偏头"
            }

        }
        if (result != null) {
            result += "并正对镜头"
        }
        return result
    }

    private fun getPointFList(face: FaceDetectionReport?, w: Float, h: Float): Array<PointF?> {
        // Holds 106 landmarks, read from 212 interleaved x,y floats.
        val list = arrayOfNulls<PointF>(106)

        if (face != null) {
            val keyPoints = face.keyPoints
            // With fewer than 212 values, every entry stays null instead of being partly filled.
            if (keyPoints != null && keyPoints.size >= 212) {
                var i = 0
                while (i < 106) {
                    // Landmark i uses keyPoints[2i] and keyPoints[2i+1], normalized by width and
                    // height.
                    list[i] = PointF(keyPoints[i * 2] / w, keyPoints[i * 2 + 1] / h)
                    i++
                }
            }
        }
        return list
    }

    override suspend fun asyncProcess(bitmap: Bitmap): Array<PointF?> = suspendCancellableCoroutine {  }

    override fun isSameConfig(config: BaseFaceConfig): Boolean {
        return false
    }
}

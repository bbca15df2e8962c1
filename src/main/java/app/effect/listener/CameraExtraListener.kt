/*
 * Per-frame hook that, while face detection or masking is on, captures each frame into a small
 * bitmap and sends it to face detection and selfie segmentation. For masking, it draws the frame
 * through the newest mask into its own output texture. onDrawFrame issues GLES calls, so it needs
 * the GL context current, and it creates sizes, canvas, output texture and input wrapper lazily.
 * The busy flags isFaceProcess and isBitmapProcess allow one request of each kind at a time and
 * are cleared by the callbacks. effect and maskTexture are replaced together, so a mask is drawn
 * with the frame copy taken when it was requested.
 */
package app.effect.listener

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.Matrix
import app.effect.detector.mnn.MnnFaceDetector
import app.matting.impl.SegmentationProcessor
import com.alvaza.base.lib.utils.LogUtil
import com.alvaza.gles.ExtTexture
import com.alvaza.gles.GLES20Canvas
import com.alvaza.gles.RawTexture
import com.alvaza.listener.ExtraDrawFrameListener
import com.alvaza.models.ExtraDrawFrame
import com.alvaza.models.ExtraDrawMaskFilterConfig
import com.alvaza.models.ExtraDrawMaskFrame
import com.dalrivio.engine.bean.BeautyFaceInfo2
import com.dalrivio.engine.bean.model.SelfieSegmenterConfig
import java.nio.ByteBuffer

class CameraExtraListener(private val context: Context, val listener: SegmentsListener) :
    ExtraDrawFrameListener {

    // 成员变量声明
    private var realTimeFace = false
    private var comebackBitmap = false
    /**
     * Busy flags: set when a request starts, cleared by its callback, and forced true by release
     * so no new request starts.
     */
    private var isBitmapProcess = false
    private var isFaceProcess = false
    /**
     * Starts at -1 so the first frame's pts counts as new.
     */
    private var lastPts: Long = -1

    private var canvas: GLES20Canvas? = null
    private var inputTexture: ExtTexture? = null
    private var outTexture: RawTexture? = null
    private val finalEffect = ExtraDrawMaskFilterConfig()
    private var frameBitmap: Bitmap? = null
    private var frameWidth = 0
    private var frameHeight = 0
    /**
     * Zero until the first frame sets the working-bitmap size; after that no size is recomputed,
     * even if frames change size.
     */
    private var scaleWidth = 0
    private var scaleHeight = 0
    private var effect: ExtraDrawMaskFrame? = null
    /**
     * Full-size copy of the frame the current mask was computed from; it is drawn with effect in
     * place of the live texture.
     */
    private var maskTexture: RawTexture? = null
    private var maskEffect = false
    private val tag = "CameraExtraListener"
    private val faceProcessor = MnnFaceDetector(context)
    private val maskFrame = SegmentationProcessor(SelfieSegmenterConfig())

    private fun change(w: Int, h: Int) {
        frameWidth = w
        frameHeight = h
    }

    init {
        faceProcessor.createDetector()
        maskFrame.init()

    }

    override fun onDrawFrame(drawFrame: ExtraDrawFrame, pts: Long, userData: Any?): Long {
        if (!realTimeFace && !maskEffect) {
            return drawFrame.textureId.toLong()
        }

        // 尺寸处理
        if (scaleWidth <= 0 || scaleHeight <= 0) {
            val degress = drawFrame.degress
            // A 90 or 270 degree rotation swaps the sides, e.g. 1280 x 720 at 90 becomes 720 x
            // 1280; the longer working side is then 256, giving 144 x 256.
            if (degress % 180 == 90) {
                change(drawFrame.height, drawFrame.width)
            } else {
                change(drawFrame.width, drawFrame.height)
            }
            if (frameWidth > frameHeight) {
                scaleWidth = 256
                scaleHeight = (scaleWidth * frameHeight * 1.0f / frameWidth).toInt()
            } else {
                scaleHeight = 256
                scaleWidth = (scaleHeight * frameWidth * 1.0f / frameHeight).toInt()
            }

            // Keeps the full frame when it is narrower than the target, e.g. 100 x 80 would give
            // 256 x 204, so 100 x 80 is used instead.
            if (frameWidth < scaleWidth) {
                scaleWidth = frameWidth
                scaleHeight = frameHeight
            }
        }

        // 初始化Canvas
        if (canvas == null) {
            canvas = GLES20Canvas()
            canvas?.setSize(frameWidth, frameHeight)
            outTexture = RawTexture(frameWidth, frameHeight, false)
        }

        // 更新纹理（如果需要）
        if (inputTexture == null || inputTexture!!.id != drawFrame.textureId) {
            val textureTarget =
                if (drawFrame.flags == 1) GLES11Ext.GL_TEXTURE_EXTERNAL_OES else GLES20.GL_TEXTURE_2D
            inputTexture = ExtTexture(canvas, textureTarget, drawFrame.textureId)
            GLES20.glFinish()
            inputTexture?.setOpaque(false)
            inputTexture?.setFlipperVertically(false)
        }

        // 生成当前帧位图
        frameBitmap?.let {
            if (!it.isRecycled) it.recycle()
        }
        frameBitmap = Bitmap.createBitmap(scaleWidth, scaleHeight, Bitmap.Config.ARGB_8888)
        drawFrame.asBitmap(frameBitmap)

        // 人脸检测处理
        if (!isFaceProcess && realTimeFace) {
            frameBitmap?.let {
                isFaceProcess = true
                // With comeback on, every face found carries the full-size frame it was found in.
                val full = if (comebackBitmap) Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888)
                    .also { b -> drawFrame.asBitmap(b) } else null
                faceProcessor.asyncProcess(it, object : SegmentsListener {
                    override fun onSegmentsResult(list: MutableList<BeautyFaceInfo2>) {
                        isFaceProcess = false
                        full?.let { b -> list.forEach { info -> info.bitmap = b } }
                        listener.onSegmentsResult(list)
                    }
                })
            }

        } else {
            LogUtil.i(tag, "realTimeFace:$isFaceProcess $realTimeFace")
        }

        // 背景抠图处理
        if (maskEffect) {
            // 尚无遮罩，或进入新的一帧且上一次抠图已结束时，重新抠图
            if (effect == null || maskTexture == null || (lastPts != pts && !isBitmapProcess)) {
                isBitmapProcess = true
                // A new full-size texture per request holds this frame's copy; it becomes
                // maskTexture only if onPixels arrives.
                val copyTexture = RawTexture(frameWidth, frameHeight, false)
                canvas?.let {
                    it.beginRenderTarget(copyTexture)
                    // Overwrites the frame's transform matrix in place with identity before the
                    // copy is drawn.
                    Matrix.setIdentityM(drawFrame.transforms, 0)
                    it.drawTexture(
                        inputTexture, drawFrame.transforms, 0, 0, frameWidth, frameHeight
                    )
                    it.endRenderTarget()
                    it.deleteRecycledResources()
                }

                frameBitmap?.let {
                    // The mask is computed from the small working bitmap, while the texture copy
                    // stays full size.
                    maskFrame.process(it, object : SegmentCallback {
                        override fun onSuccess(bitmap: Bitmap) {
                            // onSuccess and onError clear the busy flag and drop an unused copy.
                            // Any earlier mask and texture stay in use.
                            if (maskTexture !== copyTexture) copyTexture.recycle()
                            isBitmapProcess = false
                        }

                        override fun onError(code: Int, msg: String) {
                            if (maskTexture !== copyTexture) copyTexture.recycle()
                            isBitmapProcess = false
                        }

                        override fun onPixels(buffer: ByteBuffer, width: Int, height: Int) {
                            // Mask pixels and their source copy are swapped in together, and the
                            // replaced copy is recycled.
                            effect = ExtraDrawMaskFrame(buffer, width, height)
                            val oldMask = maskTexture
                            maskTexture = copyTexture
                            if (oldMask != null && oldMask !== copyTexture) oldMask.recycle()
                            isBitmapProcess = false
                        }


                    })

                }
            }

            // Recording pts here means a repeat of the same pts does not start another request.
            lastPts = pts
            val currentCanvas = canvas
            // Until the first mask arrives, the frame falls through to the unmasked return below.
            if (currentCanvas != null && effect != null && maskTexture != null) {
                currentCanvas.beginRenderTarget(outTexture)
                // The draw reads from the mask's source copy, a plain 2D texture, hence flags 0.
                drawFrame.textureId = maskTexture?.id ?: 0
                drawFrame.flags = 0
                drawFrame.drawFrameWithMask(effect, finalEffect)
                currentCanvas.endRenderTarget()
                currentCanvas.deleteRecycledResources()
                return (outTexture?.id ?: drawFrame.textureId).toLong()
            }
        }
        lastPts = pts
        return drawFrame.textureId.toLong()
    }

    fun release() {
        realTimeFace = false
        maskEffect = false
        // Setting both busy flags true keeps any later onDrawFrame from starting requests; the
        // canvas reference is only cleared.
        isBitmapProcess = true
        isFaceProcess = true
        faceProcessor.releaseDetector()
        maskFrame.close()
        inputTexture?.recycle()
        inputTexture = null
        outTexture?.recycle()
        outTexture = null
        maskTexture?.recycle()
        maskTexture = null
        frameBitmap?.let { if (!it.isRecycled) it.recycle() }
        frameBitmap = null
        canvas = null
    }

    fun setComebackBitmap(comeback: Boolean) {
        comebackBitmap = comeback
    }

    fun setRealTimeFace(realTime: Boolean) {
        this@CameraExtraListener.realTimeFace = realTime
    }
}

/*
 * Prepares each camera frame before it is handed to a beauty and sticker effect, and runs face
 * detection on a downscaled copy of the frame as it passes. Each onDrawFrame call sizes the
 * drawing objects on first use, copies the frame into a bitmap when requested, and starts a
 * detection if none is running. During a camera switch it swaps in a cleared texture for a few
 * frames, then passes the frame to the lazily created AIEffect. Beauty values and the current
 * sticker are kept in fields so they can be applied once that effect exists.
 */
package com.dalrivio.engine.listener

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.opengl.GLES11Ext
import android.opengl.GLES20

import com.alvaza.gles.ExtTexture
import com.alvaza.gles.GLES20Canvas
import com.alvaza.gles.RawTexture
import com.alvaza.infer.AIEffect
import com.alvaza.infer.bean.Sticker
import com.alvaza.listener.ExtraDrawFrameListener
import com.alvaza.models.BeautyValue
import com.alvaza.models.ExtraDrawFrame
import com.alvaza.recorder.api.RecorderCore
import com.dalrivio.engine.bean.BeautyFaceInfo
import com.dalrivio.engine.bean.config.MLKitSegmentationConfig
import com.dalrivio.engine.bean.config.MNNKitFaceConfig
import com.dalrivio.engine.face.engine.MNNKitFace
import com.dalrivio.engine.segmentation.engine.MLKitSegmentation

class CameraExtraListener(
    val context: Context,
    val faceListener: OnEngineFaceListener
) : ExtraDrawFrameListener {
    companion object {
        /**
         * Longest side, in pixels, of the bitmap sent to face detection.
         */
        const val MAX_SIDE = 256
    }

    private var mContext: Context = context
    private var mWidth = 0
    private var mHeight = 0
    private var mIsFace = false
    /**
     * True while a detection request is in flight, so that at most one runs at a time.
     */
    private var mIsFaceIng = false
    private var mZoomWidth = 0
    private var mZoomHeight = 0
    private var mIsComebackBitmap = false
    private var mComebackBitmap: Bitmap? = null

    private var mPts: Long = -1

    private val mFaceEngine = MNNKitFace(MNNKitFaceConfig(context))

    private val mSegmentationEngine = MLKitSegmentation(MLKitSegmentationConfig())

    private var mAIEffect: AIEffect? = null
    private var mBeautyValues: BeautyValue? = null
    private var mCurrentSticker: Sticker? =null

    //glcanvas
    private var mGLES20Canvas: GLES20Canvas? = null

    //fbo framebuffer
    private var mRawTexture: RawTexture? = null

    private var mExtTexture: ExtTexture? = null

    init {
        mFaceEngine.create()
        mSegmentationEngine.create()
    }


    private var mCameraSwitching = false
    private var mCameraIsFaceFront = false

    /**
     * Records which camera faces the user now; onDrawFrame treats the switch as done once the
     * reported facing differs from this value.
     */
    fun onSwitchCamera() {
        mCameraSwitching = true
        mCameraIsFaceFront = RecorderCore.isFaceFront()
    }


    var mCameraInvalidTimes = 0

    override fun onDrawFrame(alvazaFrame: ExtraDrawFrame, ptsT: Long, extra: Any?): Long {


        var isFrontCamera = RecorderCore.isFaceFront()
        // On the first frame after the switch, the raw texture is cleared to transparent black. If
        // initDraw has not yet created that texture, the clear is skipped.
        if (mCameraSwitching && isFrontCamera != mCameraIsFaceFront) {
            mCameraIsFaceFront = isFrontCamera
            mCameraSwitching = false
            mCameraInvalidTimes = 3
            mRawTexture?.let {
                mGLES20Canvas?.beginRenderTarget(it)
                mGLES20Canvas?.clearBuffer(floatArrayOf(0f, 0f, 0f, 0f))
                mGLES20Canvas?.endRenderTarget()
            }
        }

        // Must run before the bitmap copies below, because it sets mWidth, mHeight and the zoom
        // size they use.
        initDraw(alvazaFrame)

        if (mIsComebackBitmap) {
            mComebackBitmap = getBitmap(alvazaFrame, mWidth, mHeight)
        }

        realTimeFace(alvazaFrame)

        // Detection above has already read the real frame; only the texture passed on to the
        // effect is replaced. For the next three frames the effect gets the cleared texture with
        // flags 0, which marks it as a plain 2D texture rather than an external one.
        if (mCameraInvalidTimes > 0) {
            mCameraInvalidTimes--
            alvazaFrame.textureId = mRawTexture!!.id
            alvazaFrame.flags = 0
        }


        this.mPts = ptsT

        confirmAIEffect()
        // The non-null assertion holds because confirmAIEffect has just created the effect if it
        // was missing.
        return mAIEffect!!.processTexture(alvazaFrame, isFrontCamera, ptsT)
    }





    /**
     * Runs only when detection is enabled and no request is pending. Each callback recycles the
     * bitmap and clears the busy flag.
     */
    private fun realTimeFace(frame: ExtraDrawFrame) {
        if (!mIsFaceIng && mIsFace) {
            val bitmap = getBitmap(frame, mZoomWidth, mZoomHeight)
            mIsFaceIng = true
            //异步获取面部位置信息
            mFaceEngine.asyncProcess(bitmap, object : OnEngineFaceListener {
                override fun onSuccess(faceInfos: MutableList<BeautyFaceInfo>){
                    bitmap.recycle()
                    mIsFaceIng = false
                    if (mIsComebackBitmap) {
                        for (info in faceInfos) {
                            // Each face is given whatever full-size bitmap is stored when the
                            // callback runs, which may come from a later frame than the one
                            // detected.
                            info.bitmap = mComebackBitmap
                        }
                    }

                    //人脸信息
                    faceListener.onSuccess(faceInfos)


                }

                override fun onSuccess(
                    facePointF: Array<out PointF?>?,
                    fivePointF: Array<out PointF?>?,
                    asp: Float
                ) {
                    bitmap.recycle()
                    mIsFaceIng = false
                    faceListener.onSuccess(facePointF,fivePointF, asp)

                }

                override fun onFail(code: Int, msg: String) {
                    bitmap.recycle()
                    mIsFaceIng = false
                    faceListener.onFail(code, msg)
                }

            })
        }
    }


    private fun getBitmap(frame: ExtraDrawFrame, w: Int, h: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        frame.asBitmap(bitmap)
        return bitmap
    }

    //初始化绘制
    private fun initDraw(alvazaFrame: ExtraDrawFrame) {
        // Runs once, because the zoom size is positive after the first pass. For a 1280x720 frame
        // rotated 90 degrees, the size becomes 720x1280 and the zoom becomes 144x256. An unrotated
        // 1280x720 frame gives a zoom of 256x144.
        if (mZoomHeight <= 0 || mZoomWidth <= 0) {//只初始化一次
            //degress
            if (alvazaFrame.degress % 180 == 90) {
                setSize(alvazaFrame.height, alvazaFrame.width)
            } else {
                setSize(alvazaFrame.width, alvazaFrame.height)
            }
            val width = mWidth
            val height = mHeight
            if (width > height) {
                mZoomWidth = MAX_SIDE
                mZoomHeight = (MAX_SIDE * 1.0f * height / width).toInt()
            } else {
                mZoomHeight = MAX_SIDE
                mZoomWidth = (MAX_SIDE * 1.0f * width / height).toInt()
            }

            // A frame narrower than the computed zoom width is sent at full size. For example,
            // 200x100 first gives 256x128, then falls back to 200x100.
            if (width < mZoomWidth) {
                mZoomWidth = width
                mZoomHeight = height
            }

        }
        // The canvas and the offscreen raw texture are built once at the rotated frame size.
        if (mGLES20Canvas == null) {
            mGLES20Canvas = GLES20Canvas()
            mGLES20Canvas!!.setSize(mWidth, mHeight)


            mRawTexture = RawTexture(mWidth, mHeight, false)

        }
        // The frame's texture is wrapped again whenever its id changes. Flag 1 selects the
        // external OES target; any other value selects GL_TEXTURE_2D.
        if (mExtTexture == null || mExtTexture!!.id != alvazaFrame.textureId) {
            mExtTexture = ExtTexture(
                mGLES20Canvas!!,
                if (alvazaFrame.flags == 1) GLES11Ext.GL_TEXTURE_EXTERNAL_OES else GLES20.GL_TEXTURE_2D,
                alvazaFrame.textureId
            )
            GLES20.glFinish()
            mExtTexture!!.setOpaque(false)
            mExtTexture!!.setFlipperVertically(false)
        }

    }

    private fun setSize(width: Int, height: Int) {
        mWidth = width
        mHeight = height
    }


    //开启关闭人脸识别
    fun setFace(isFace: Boolean) {
        mIsFace = isFace
    }

    fun setComebackBitmap(comeback: Boolean) {
        mIsComebackBitmap = comeback;
        //callback bitmap
    }

    /**
     * Leaving the busy flag set means no new detection starts until a callback clears it. The zoom
     * size is kept, so a later frame rebuilds the canvas and textures at the old size.
     */
    fun release() {
        mIsFace = false
        mIsFaceIng = true
        mFaceEngine.release()
        mSegmentationEngine.release()
        mExtTexture?.recycle()
        mExtTexture = null
        mRawTexture?.recycle()
        mRawTexture = null
        mGLES20Canvas = null
        mAIEffect?.release()
        mAIEffect = null
        mBeautyValues = null
        mCurrentSticker = null
    }


    ////--------------------------------beauty---------------------------------
    fun setBeautyValue(beauty: BeautyValue?) {
        // The value is stored even when no effect exists yet, so confirmAIEffect can apply it when
        // it creates the effect.
        this.mBeautyValues = beauty
        if (this.mAIEffect != null) {
            setBeautyValueNew()
        }
    }

    /**
     * Does nothing if either the effect or the beauty values are null.
     */
    private fun setBeautyValueNew() {
        //ai 调节
        mAIEffect?.let { aiEffect ->
            mBeautyValues?.let {
                aiEffect.faceAdjustment.adjustBeauty(it.beauty)
                aiEffect.faceAdjustment.adjustThinFace(it.thin_face)
                aiEffect.faceAdjustment.adjustSmallFace(it.small_face)
                aiEffect.faceAdjustment.adjustNarrowFace(it.narrow_face)
                aiEffect.faceAdjustment.adjustEyeTail(it.eyetail_elevation)
                aiEffect.faceAdjustment.adjustEyeSize(it.eye_size)
                aiEffect.faceAdjustment.adjustBrowThin(it.eyebrow_thickness)
                aiEffect.faceAdjustment.adjustBrowTail(it.eyebrow_tail_elevation)
                aiEffect.faceAdjustment.adjustWhitening(it.whitening)
                aiEffect.faceAdjustment.adjustSkinRuddy(it.ruddy)
                aiEffect.faceAdjustment.adjustSmallMouth(it.small_mouth)
                aiEffect.faceAdjustment.adjustNoseWidth(it.nose_width)
                aiEffect.faceAdjustment.adjustNoseHeight(it.nose_height)
                aiEffect.faceAdjustment.adjustBrowDistance(it.eyebrow_spacing)
                aiEffect.faceAdjustment.adjustBrowHeight(it.eyebrow_height)
                aiEffect.faceAdjustment.adjustEyeDistance(it.binocular_spacing)
                aiEffect.faceAdjustment.adjustEyeHeight(it.eye_height)
                aiEffect.faceAdjustment.adjustEyeTail(it.eyetail_elevation)
            }
        }
    }

    ///---------------------------sticker--------------------
    fun addSticker(sticker: Sticker?) {
        mAIEffect?.addSticker(sticker)
        // The sticker is kept so it can be added to an effect created later.
        this.mCurrentSticker = sticker
    }

    fun removeSticker(sticker: Sticker?) {
        // The stored sticker is cleared whatever sticker is passed in.
        this.mCurrentSticker = null
        mAIEffect?.removeSticker(sticker)
    }


    //-----------------------internal-------------------------
    private fun confirmAIEffect() {
        // The effect is created on the first frame and again after release. Stored beauty values
        // and the current sticker are replayed onto it.
        if (mAIEffect == null) {
            mAIEffect = AIEffect(mContext)
            setBeautyValueNew()
            mAIEffect?.addSticker(this.mCurrentSticker)
        }
    }

    //getter or setter
    fun getAIEffect(): AIEffect? {
        // Returns null before the first frame is drawn and after release.
        return mAIEffect
    }

}

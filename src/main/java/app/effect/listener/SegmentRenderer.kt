/*
 * Runs matting or selfie segmentation on frames of a selected media item and composites the result
 * in GL. onDrawFrame calls initRender to size the model input and lazily build the canvas and
 * textures. doFrame then downsamples the frame for the processor, copies the frame to a texture,
 * and blends the returned bitmap with that copy into outTexture. drawBitmap and resultTexture
 * persist across frames until release frees them.
 */
package app.effect.listener

import android.graphics.Bitmap
import android.opengl.GLES11Ext
import android.opengl.GLES20
import com.alvaza.gles.BitmapTexture
import com.alvaza.gles.ExtTexture
import com.alvaza.gles.GLES20Canvas
import com.alvaza.gles.RawTexture
import com.alvaza.listener.ExtraDrawFrameListener
import com.alvaza.models.ExtraDrawFrame
import com.alvaza.models.MediaType
import com.dalrivio.engine.bean.EngineException
import com.dalrivio.engine.bean.MediaItem
import com.dalrivio.engine.bean.config.ModelConfig
import com.dalrivio.engine.bean.model.MattingConfig
import com.dalrivio.engine.bean.model.SelfieSegmenterConfig
import app.matting.ImageProcessor
import app.matting.impl.MattingProcessor
import app.matting.impl.SegmentationProcessor
import kotlinx.coroutines.runBlocking
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * 抠图/分割特效渲染器（基于ExtraDrawFrameListener）
 */
class SegmentRenderer(val engine: MediaItem,
    private val modelConfig: ModelConfig,
    val listener: RenderListener
) : ExtraDrawFrameListener {

    /**
     * Still images are segmented only until a result exists, while video is segmented again
     * whenever the timestamp changes.
     */
    private val srcIsImage: Boolean = engine.getMedia().mediaType == MediaType.MEDIA_IMAGE_TYPE

    private var mCanvas: GLES20Canvas? =
        null // GLES20Canvas，提供纹理、图形、图像绘制功能
    private var outTexture: RawTexture? = null  // 输出结果纹理
    private var intExt: ExtTexture? = null     // 输入外部纹理（视频帧）
    private var mOut: ByteBuffer? = null       // 输出结果像素Buffer
    private var dstWidth = 0                   // 目标宽度（画面宽度）
    private var dstHeight = 0                  // 目标高度（画面高度）
    private var mWidth = 0                     // 抠图输入图像的宽度（缩放后）
    private var mHeight = 0                    // 抠图输入图像的高度（缩放后）
    private var degrees = 0                    // 画面旋转角度
    private var drawBitmap: Bitmap? = null     // 融合图层bitmap，用于同时绘制（背景+主体）
    private var resultTexture: RawTexture? = null  // 融合图层纹理
    private lateinit var mSegmentationEngine: ImageProcessor        // 算法处理引擎（核心工具类）
    private var tempBitmap: Bitmap? = null     // 临时bitmap

    private var mEnable = true              // 是否需要回调首帧就绪
    private var isFinish = false              // 抠图是否正在进行

    private var cacheTime: Long = -1;//上一次设置的时间戳

    /**
     * Fixed at true, so doFrame always takes the blocking processAsync path and the (isAsync ||
     * !isFinish) guard always passes.
     */
    private val isAsync = true // 是否通过协程接口生成抠图结果

    /**
     * Picks the processor from the config's runtime type. Any other config leaves
     * mSegmentationEngine unassigned, and the first access to it then throws
     * UninitializedPropertyAccessException.
     */
    init {
        if (modelConfig is MattingConfig) {
            mSegmentationEngine = MattingProcessor(modelConfig)
            mSegmentationEngine.init()
        } else if (modelConfig is SelfieSegmenterConfig) {
            mSegmentationEngine = SegmentationProcessor(modelConfig)
            mSegmentationEngine.init()
        }
    }

    /**
     * 从画面帧里截取一张 Bitmap（算法切图用）
     */

    private fun binToBitmap(input: ExtraDrawFrame, w: Int, h: Int): Bitmap {
        val originalBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        input.asBitmap(originalBitmap)
        return originalBitmap
    }

    /**
     * 渲染前初始化配置
     */
    private fun initRender(input: ExtraDrawFrame) {
        if (mWidth <= 0 || mHeight <= 0) {
            // Quarter-turn frames swap width and height so the dst sizes describe the upright
            // picture; e.g. 1920x1080 at 90 degrees gives dst 1080x1920 and degrees 270.
            if (input.degress % 180 == 90) {
                setSize(input.height, input.width)
                degrees = (input.degress + 180) % 360
            } else {
                setSize(input.width, input.height)
                degrees = input.degress
            }
            // Scales the short side to 256 and keeps the aspect ratio: dst 1080x1920 gives 256x455
            // (1920*256/1080 = 455.1, truncated), and dst 1280x720 gives 455x256.
            if (dstWidth > dstHeight) {
                mHeight = 256
                mWidth = (dstWidth * 256 * 1.0f / dstHeight).toInt()
            } else {
                mWidth = 256
                mHeight = (dstHeight * 256 * 1.0f / dstWidth).toInt()
            }
            // Frames narrower than the computed width are not upscaled: dst 200x300 would give 256
            // wide, so the full 200x300 is used instead.
            if (dstWidth < mWidth) {
                mWidth = dstWidth
                mHeight = dstHeight
            }
        }

        if (mCanvas == null) {
            mCanvas = GLES20Canvas()
            mCanvas!!.setSize(dstWidth, dstHeight)
            outTexture = RawTexture(dstWidth, dstHeight, false)
        }
        if (mOut == null) {
            mOut =
                ByteBuffer.allocateDirect(dstWidth * 4 * dstHeight).order(ByteOrder.LITTLE_ENDIAN)
        }
        // Wraps the input again whenever the frame arrives in a different GL texture; flags == 1
        // marks an external OES texture, and anything else a plain 2D one.
        if (intExt == null || intExt!!.id != input.textureId) {
            intExt = ExtTexture(
                mCanvas,
                if (input.flags == 1) GLES11Ext.GL_TEXTURE_EXTERNAL_OES else GLES20.GL_TEXTURE_2D,
                input.textureId
            )
            GLES20.glFinish()
            intExt!!.setOpaque(false)
            intExt!!.setFlipperVertically(false)
        }
    }

    /**
     * 图像处理+绘制（分割+融合）
     * @param frame
     * @param isSameTime
     */
    private fun doFrame(frame: ExtraDrawFrame, isSameTime: Boolean): Boolean {
        // 判断是否需要重新分割（新帧或异步模式+未完成）
        if ((!isSameTime && !srcIsImage || resultTexture == null) && (isAsync || !isFinish)) {
            // Because isAsync is true, this runs for every new video timestamp. For images, or
            // after failures, it runs on every frame until resultTexture is set. isFinish marks a
            // run in progress.
            isFinish = true
            // 从GPU纹理提取bitmap
            val bitmap = binToBitmap(frame, mWidth, mHeight)
            // A fresh full-size texture per run receives an unscaled copy of the frame; it becomes
            // resultTexture on success and is recycled on failure, and it shadows the outTexture
            // field that gets the composite.
            val outTexture = RawTexture(dstWidth, dstHeight, false)
            mCanvas?.beginRenderTarget(outTexture)
            GLES20Canvas.rotateTextureMatrix(frame.transforms, degrees)
            // 将输入外部纹理绘制到输出绘制目标
            mCanvas?.drawTexture(intExt, frame.transforms, 0, 0, dstWidth, dstHeight)
            mCanvas?.endRenderTarget()

            mCanvas?.deleteRecycledResources()

            // The previous mask bitmap is kept here so it can be recycled after the new one is
            // composited.
            tempBitmap = drawBitmap
            if (isAsync) {
                // 阻塞等待抠图结果
                runBlocking {
                    try {
                        drawBitmap = mSegmentationEngine.processAsync(bitmap)
                        resultTexture?.recycle()
                        resultTexture = outTexture
                    } catch (e: EngineException) {
                        // On failure drawBitmap keeps the old mask, which is still drawn, so
                        // tempBitmap is cleared to stop recycleTempBitmap from freeing it.
                        tempBitmap = null
                        outTexture.recycle()
                        listener.onError(e.code, e.msg)
                    }
                    isFinish = false
                }
                isFinish = false
            } else {
                // Callback path: only the first success, detected by drawBitmap still being null,
                // calls engine.getMedia().refresh().
                mSegmentationEngine.process(bitmap, object : SegmentCallback {
                    override fun onSuccess(bitmap: Bitmap) {
                        val isFirst = drawBitmap == null
                        drawBitmap = bitmap
                        resultTexture = outTexture
                        isFinish = false
                        if (isFirst) {
                            engine.getMedia().refresh()
                        }
                    }

                    override fun onError(code: Int, msg: String) {
                        // 错误回调（通知宿主应用）
                        listener.onError(code, msg)
                        isFinish = false
                    }

                    override fun onPixels(pixels: ByteBuffer, width: Int, height: Int) {
                        isFinish = false
                    }
                })
            }
        }
        // Composites only once both a mask bitmap and a frame copy exist; otherwise onDrawFrame
        // falls back to the input texture.
        if (drawBitmap != null && resultTexture != null) {
            mCanvas?.apply {
                beginRenderTarget(outTexture)
                GLES20Canvas.rotateTextureMatrix(frame.transforms, frame.degress)
                val bitmapTexture = BitmapTexture(drawBitmap)
                bitmapTexture.setFlipperVertically(false)
                // 叠加输出
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
                drawTexture(bitmapTexture, frame.transforms, 0, 0, dstWidth, dstHeight)
                // GL_DST_COLOR with GL_ZERO multiplies the frame copy by the colour just drawn, so
                // the processor's bitmap acts as a per-pixel mask on the frame.
                GLES20.glBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_ZERO)
                drawTexture(resultTexture, frame.transforms, 0, 0, dstWidth, dstHeight)
                endRenderTarget()
                // 回收资源（防止内存泄漏）
                deleteRecycledResources()
                bitmapTexture.recycle()
            }

            recycleTempBitmap()
            return true
        }
        return false
    }

    /**
     * 回收上一次的抠图结果
     */
    private fun recycleTempBitmap() {
        val bitmap = tempBitmap
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
        }
        tempBitmap = null
    }

    /**
     * 设置画面尺寸
     * @param width
     * @param height
     */
    private fun setSize(width: Int, height: Int) {
        dstWidth = width
        dstHeight = height
    }


    /**
     * 释放缓存资源
     */
    fun release() {
        // Releases the GL textures, buffer and bitmaps held in fields and closes the processor;
        // mWidth, mHeight, degrees and cacheTime keep their values.
        intExt?.recycle()
        intExt = null

        mOut?.clear()
        mOut = null

        outTexture?.recycle()
        outTexture = null

        resultTexture?.recycle()
        resultTexture = null

        mCanvas = null
        isFinish = true
        drawBitmap?.recycle()
        drawBitmap = null
        mSegmentationEngine.close()
        recycleTempBitmap()
    }

    override fun onDrawFrame(
        input: ExtraDrawFrame?,
        timestamp: Long,
        extra: Any?,
    ): Long {
        // Texture id for the host: the composite when doFrame drew one, otherwise the untouched
        // input, and 0 when input is null.
        var tex: Int = 0
        if (input != null) {
            val enable = engine.isSelected();
            if (enable) {
                // 首次使用初始化
                initRender(input)
                // 判断同一帧
                val isSameTime = cacheTime == timestamp
                cacheTime = timestamp
                // 处理分割并绘制
                val result = doFrame(input, isSameTime)
                tex = if (result) {
                    val id = outTexture?.id ?: input.textureId
                    id

                } else input.textureId
            } else {
                tex = input.textureId
            }
        }
        // onReady fires exactly once, on the first call, even if the input was null or the media
        // was unselected.
        if (mEnable) {
            // 首次渲染准备完成后，触发回调并置为已完成。
            listener.onReady()
            mEnable = false
        }
        return tex.toLong()
    }
}

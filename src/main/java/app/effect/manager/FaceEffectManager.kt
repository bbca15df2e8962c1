/*
 * Singleton that owns one current image processor and a list of per-media renderers. processBitmap
 * turns a type code into a model config with createEffect. It keeps the current processor when its
 * kind and config match, otherwise closes it and creates and initializes a new one, then hands it
 * the bitmap. addDrawListener attaches a SegmentRenderer to a MediaObject, first releasing any
 * renderer for the same media id, and updateFlip re-attaches the matching one. release closes the
 * processor and every renderer.
 */
package app.effect.manager

import android.content.Context
import android.graphics.Bitmap
import app.effect.listener.CameraExtraListener
import app.effect.listener.RenderListener
import app.effect.listener.SegmentCallback
import app.effect.listener.SegmentRenderer
import app.effect.listener.SegmentsListener
import app.matting.ImageProcessor
import app.matting.impl.MattingProcessor
import app.matting.impl.SegmentationProcessor
import com.lannovo.download.DownloadHelper
import com.alvaza.models.MediaObject
import com.dalrivio.engine.bean.MediaItem
import com.dalrivio.engine.bean.config.ModelConfig
import com.dalrivio.engine.bean.model.MattingConfig
import com.dalrivio.engine.bean.model.SelfieSegmenterConfig

object FaceEffectManager {
    private val drawListeners = mutableListOf<SegmentRenderer>()
    private var currentEffect: ImageProcessor? = null

    /**
     * 统一效果检测入口
     * @param bitmap 输入位图
     * @param type 效果类型：
     *             0、1 - 抠图（MattingConfig）
     *             3、4 - 分割（SelfieSegmenterConfig）
     * @param listener 结果回调
     *
     */
    fun processBitmap(bitmap: Bitmap, type: Int, listener: SegmentCallback) {

        // Null for type codes other than 0, 1, 3 and 4, or when no model file is found for 0 or 1.
        val modelConfig = createEffect(type)
        if (modelConfig == null) {
            listener.onError(-1,"model does not exist")
            return
        }
        applyEffect(modelConfig)
        currentEffect?.run {
            process(bitmap, listener)
        } ?: run {
            listener.onError(-1,"model does not exist")
        }

    }

    /**
     * 切换到与配置对应的处理器，配置相同时沿用当前处理器
     */
    private fun applyEffect(config: ModelConfig) {
        when (config) {
            is MattingConfig -> {
                currentEffect?.run {
                    when (this) {
                        is MattingProcessor -> {
                            // Returning here keeps the open processor when its config matches; any
                            // other processor, or a mismatch, falls through to close.
                            if (config.matches(this.config)) return
                        }
                    }

                    close()
                }
                // The new processor is initialized right away, before any bitmap is processed.
                currentEffect = MattingProcessor(config).apply { init() }
            }

            is SelfieSegmenterConfig -> {
                currentEffect?.run {
                    when (this) {
                        is SegmentationProcessor -> {
                            if (config.matches(this.config)) return
                        }
                    }
                    close()
                }
                currentEffect = SegmentationProcessor(config).apply { init() }
            }
        }
    }

    /**
     * 添加单个媒体处理器
     * @param obj 媒体对象
     * @param isFront 是否前置
     * @param config 处理配置（SelfieSegmenterConfig 或 MattingConfig）
     * @param listener 渲染回调
     */
    fun addDrawListener(
        obj: MediaObject,
        isFront: Boolean,
        config: ModelConfig,
        listener: RenderListener,
    ) {
        // Keeps at most one renderer per media id.
        removeDrawListener(obj)
        val item = MediaItem(obj, isFront)
        val r = SegmentRenderer(item, config, listener)
        obj.setExtraDrawListener(r)
        drawListeners.add(r)
    }


    fun createExtraListener(context: Context, face: SegmentsListener): CameraExtraListener {
        return CameraExtraListener(context, face)

    }


    fun createEffect(type: Int = 1): ModelConfig? {
        val downloadHelper = DownloadHelper()
        return when (type) {
            0 -> {
                // Types 0 and 1 call getModelFile with true and false respectively; a missing file
                // yields null.
                downloadHelper.getModelFile(true)?.let {
                    MattingConfig(type, it.localBin, it.localParam)
                }
            }

            1 -> {
                downloadHelper.getModelFile(false)?.let {
                    MattingConfig(type, it.localBin, it.localParam)
                }
            }

            3, 4 -> {
                // Segmentation types need no downloaded file.
                SelfieSegmenterConfig(type)
            }

            else -> null
        }

    }


    fun updateFlip(obj: MediaObject, flip: Boolean) {
        for (renderer in drawListeners) {
            // Only the first renderer with a matching id is updated and re-attached.
            if (renderer.engine.getMedia().id == obj.id) {
                renderer.engine.setSelected(flip)
                obj.setExtraDrawListener(renderer)
                break
            }
        }
    }

    private fun removeDrawListener(obj: MediaObject) {
        for (renderer in drawListeners) {
            if (renderer.engine.getMedia().id == obj.id) {
                renderer.release()
                // Breaking right after the removal stops the loop before the iterator can see the
                // changed list.
                drawListeners.remove(renderer)
                break
            }
        }
    }


    fun release() {
        // Afterwards currentEffect is null and the renderer list is empty.
        releaseEffect()
        clearDrawListeners()
    }

    /**
     * 清除所有处理器
     */
    fun clearDrawListeners() {
        drawListeners.forEach {
            it.release()
        }
        drawListeners.clear()
    }

    /**
     * 释放资源
     */

    fun releaseEffect() {
        currentEffect?.close()
        currentEffect = null
    }

}

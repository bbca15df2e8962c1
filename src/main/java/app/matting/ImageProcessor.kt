package app.matting

import android.graphics.Bitmap
import app.effect.listener.SegmentCallback

/**
 * 图像处理器
 * 提供抠像、分割功能的统一接口，封装底层SDK实现细节
 */
abstract class ImageProcessor {
    /**
     * 处理静态图
     *
     * @param bitmap 输入图片
     * @param listener 结果回调
     */
    abstract fun process(bitmap: Bitmap, listener: SegmentCallback)

    /**
     * 以挂起方式处理静态图
     * 
     * @param bitmap 输入图片
     * @return 处理结果
     */
    abstract suspend fun processAsync(bitmap: Bitmap): Bitmap

    /**
     * 初始化处理器
     * 根据配置创建对应的分割器
     */
    abstract fun init()

    /**
     * 释放资源
     * 关闭分割器，释放底层资源
     */
    abstract fun close()
}

package com.dalrivio.veflow.widget.flowpath

import android.graphics.Canvas
import app.media.MediaUtils
import com.alvaza.models.VisualFilterConfig
import com.dalrivio.veflow.bean.info.TrackInfo

/**
 *    Desc : 绘制 - 路径基类
 */
abstract class DrawTrack {

    /**
     * 有效范围
     */
    val validRange = 0.01f

    /**
     * 唯一标识符
     */
    var mId: String = MediaUtils.randomToken()

    /**
     * 绘制
     * @param canvas Canvas
     * @param w Float
     * @param h Float
     */
    abstract fun draw(canvas: Canvas, w: Float, h: Float)

    /**
     * 绘制路径供SDK使用
     * @param canvas Canvas
     * @param w Float
     * @param h Float
     */
    open fun drawMask(canvas: Canvas, w: Float, h: Float) {}

    /**
     * 获取该路径信息
     * @return TrackInfo?
     */
    abstract fun getTrackInfo(): TrackInfo?

    /**
     * 供SDK使用
     * @param liquify Liquify
     */
    open fun startTrack(liquify: VisualFilterConfig.Liquify) {}
}

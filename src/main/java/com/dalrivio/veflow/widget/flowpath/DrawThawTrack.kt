/*
 * Records a freehand stroke as normalized points and draws it with a round-capped CLEAR paint,
 * erasing canvas pixels along the path; draw and drawMask share the paint and cached path, which
 * is rebuilt when startPoint or trackToPoint resets it or the canvas size changes. There is no
 * erase or move state, so getTrackInfo always returns the points with mStrokeWidth.
 */
package com.dalrivio.veflow.widget.flowpath

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import com.dalrivio.veflow.bean.info.TrackInfo
import kotlin.math.abs
import kotlin.math.max

/**
 *    Desc : 绘制 - 解冻 - 路径
 */
class DrawThawTrack : DrawTrack() {

    private val mPaint = Paint()

    /**
     * Relative stroke width; draw scales it as mStrokeWidth times the larger side over 640 times
     * 300, e.g. 0.3 on a 1280-wide canvas gives 180 pixels.
     */
    var mStrokeWidth = 0.3f

    private val mPath = Path()
    private var mWidth = -1f
    private var mHeight = -1f
    private val mPointFList = ArrayList<PointF>()

    init {
        mPaint.isAntiAlias = true
        mPaint.style = Paint.Style.STROKE
        // CLEAR mode wipes the destination under the stroke, so the paint color has no effect on
        // the result.
        mPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        mPaint.strokeCap = Paint.Cap.ROUND //设置笔刷样式
        mPaint.strokeJoin = Paint.Join.ROUND //设置笔刷的图形样式
        mPaint.color = Color.parseColor("#BF2543")
    }


    override fun draw(canvas: Canvas, w: Float, h: Float) {
        mPaint.strokeWidth = mStrokeWidth * max(w, h) / 640 *300

        if (mPointFList.size > 0) {
            if (abs(w - mWidth) > validRange || abs(h - mHeight) > validRange) {
                mPath.reset()
            }
            if (mPath.isEmpty) {
                mPath.moveTo(mPointFList[0].x * w, mPointFList[0].y * h)
                for (i in 1 until mPointFList.size) {
                    mPath.lineTo(mPointFList[i].x * w, mPointFList[i].y * h)
                }
            }

            mWidth = w
            mHeight = h
            canvas.drawPath(mPath, mPaint)
        }
    }

    override fun drawMask(canvas: Canvas, w: Float, h: Float) {
        mPaint.strokeWidth = mStrokeWidth * max(w, h) / 640 * 300
        // The paint keeps the CLEAR mode, and the white color persists into later draw calls since
        // both share mPaint.
        mPaint.color = Color.WHITE

        if (mPointFList.size > 0) {
            if (abs(w - mWidth) > validRange || abs(h - mHeight) > validRange) {
                mPath.reset()
            }
            if (mPath.isEmpty) {
                mPath.moveTo(mPointFList[0].x * w, mPointFList[0].y * h)
                for (i in 1 until mPointFList.size) {
                    mPath.lineTo(mPointFList[i].x * w, mPointFList[i].y * h)
                }
            }

            mWidth = w
            mHeight = h
            canvas.drawPath(mPath, mPaint)
        }
    }

    override fun getTrackInfo(): TrackInfo? {
        val trackInfo = TrackInfo()
        trackInfo.type = FlowPathView.FlowMode.THAW
        trackInfo.id = mId
        for (f in mPointFList) {
            trackInfo.pointFList.add(PointF(f.x, f.y))
        }
        trackInfo.strokeWidth = mStrokeWidth
        return trackInfo
    }

    /**
     * 开始点
     * @param x Float
     * @param y Float
     */
    fun startPoint(x:Float,y:Float){
        mPointFList.add(PointF(x, y))
        mPath.reset()
    }

    /**
     * 绘制路径
     * @param x Float
     * @param y Float
     */
    fun trackToPoint(x: Float, y: Float) {
        // Every call appends, with no near-duplicate filtering, unlike the other tracks.
        mPointFList.add(PointF(x, y))
        mPath.reset()
    }
}

/*
 * Draws a freehand freeze stroke from points stored as fractions of the view size. Calls to
 * startPoint and trackToPoint add points and clear the cached Path. draw and drawMask then rebuild
 * that Path lazily from every point, at the current size. The two drawing methods share one Path
 * and one Paint and differ only in color: red for display, white for the mask. getTrackInfo
 * exports copies of the points along with the width fraction.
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
 *
 * Function: 冰冻操作绘制
 */
class DrawFreezeTrack : DrawTrack() {
    private val mPaint = Paint()
    /**
     * Relative width; for example, 0.3 on a 1280×720 canvas gives 0.3*1280/640*300 = 180 px.
     */
    var mStrokeWidth = 0.3f
    private val mPath = Path()
    /**
     * Size used to build mPath the last time; -1 until the first draw.
     */
    private var mWidth = -1f
    private var mHeight = -1f
    private val mPointFList = mutableListOf<PointF>()


    init {
        mPaint.apply {
            isAntiAlias = true
            // DARKEN keeps the darker of the stroke and the existing pixels, so overlapping passes
            // do not build up color.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DARKEN)
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            color = Color.parseColor("#BF2543")
        }
    }


    fun startPoint(x: Float, y: Float) {
        // Nothing is cleared here, so calling startPoint again extends the same polyline instead
        // of starting a new one.
        mPointFList.add(PointF(x, y))
        // An empty path makes the next draw rebuild it with the new point included.
        mPath.reset()
    }

    fun trackToPoint(x: Float, y: Float) {
        mPointFList.add(PointF(x, y))
        mPath.reset()
    }

    override fun draw(canvas: Canvas, w: Float, h: Float) {
        val stroke = mStrokeWidth * max(w, h) / 640 * 300
        mPaint.strokeWidth = stroke
        mPaint.color = Color.parseColor("#BF2543")
        if (mPointFList.size > 0) {
            // Pixel coordinates depend on w and h, so a size change forces a rebuild.
            if (abs(w - mWidth) > validRange || abs(h - mHeight) > validRange)
                mPath.reset()
            // The path is rebuilt only after a reset, so repeated draws at the same size reuse the
            // cached geometry.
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
        val stroke = mStrokeWidth * max(w, h) / 640 * 300
        mPaint.strokeWidth = stroke
        // The mask uses the same path and width in white, so its shape matches the visible stroke
        // exactly.
        mPaint.color = Color.WHITE
        if (mPointFList.size > 0) {
            if (abs(w - mWidth) > validRange || abs(h - mHeight) > validRange)
                mPath.reset()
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

    override fun getTrackInfo(): TrackInfo {
        val trackInfo = TrackInfo()
        trackInfo.type = FlowPathView.FlowMode.FREEZE
        trackInfo.id = mId
        for (point in mPointFList)
            // Fresh PointF copies keep later changes to the TrackInfo from moving this track's
            // points.
            trackInfo.pointFList.add(PointF(point.x, point.y))
        trackInfo.strokeWidth = mStrokeWidth
        return trackInfo
    }
}

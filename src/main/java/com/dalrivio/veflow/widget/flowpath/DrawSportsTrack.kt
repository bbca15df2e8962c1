/*
 * Keeps a list of normalized points and draws them as a dashed white line with a dot at the start
 * and an arrowhead at the end pointing along the last segment. trackToPoint appends points and
 * updates mAngle, the arrow direction, while movePoint shifts the whole line; both reset mPath so
 * draw rebuilds it at the current canvas size. A non-null mEraseId or mMoveId hides the track from
 * drawing, hit testing, getTrackInfo and startTrack. startTrack replays the points into a Liquify
 * filter with a pencil sized from mRadiusScope, and onAdjust switches the line and arrow between
 * white and the main color.
 */
package com.dalrivio.veflow.widget.flowpath

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import androidx.core.content.ContextCompat
import com.alvaza.models.VisualFilterConfig
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.info.TrackInfo
import com.dalrivio.veflow.entry.FlowSdkInit
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.max

/**
 *    Desc : 绘制 - 路径 - 直线
 */
class DrawSportsTrack : DrawTrack() {

    private val mPaint = Paint()
    private val mPaintArrow = Paint()
    private val mPaintPoint = Paint()

    /**
     * Reused by draw to rotate each arrowhead arm around the end point.
     */
    private val mMatrix = Matrix()
    private val radius = 5f

    private val mPath = Path()
    private var mWidth = -1f
    private var mHeight = -1f
    private val mPointFList = ArrayList<PointF>()

    //方向，角度
    private var mAngle = 0

    /**
     * Fraction of the larger Liquify side used as pencil size in startTrack, and exported as the
     * radius in getTrackInfo; e.g. 0.32 on a 1080 by 1920 frame gives 614.4.
     */
    var mRadiusScope = 0.32f

    /**
     * 不忽略的时候有效
     * @return Boolean
     */
    private fun isNotInvalid() = mEraseId != null || mMoveId != null

    private var mEraseId: String? = null

    private var mMoveId: String? = null

    init {
        // The main color tints the shadow of the line and arrow and fills the start dot.
        val mainColor = ContextCompat.getColor(FlowSdkInit.context,R.color.flow_main)

        mPaint.isAntiAlias = true
        mPaint.color = Color.WHITE
        mPaint.style = Paint.Style.STROKE
        mPaint.pathEffect = DashPathEffect(floatArrayOf(15f, 10f), 0f)
        mPaint.strokeWidth = radius
        mPaint.strokeCap = Paint.Cap.ROUND //设置笔刷样式
        mPaint.strokeJoin = Paint.Join.ROUND //设置笔刷的图形样式
        mPaint.setShadowLayer(3f, 0f, 0f, mainColor) //添加阴影


        mPaintArrow.isAntiAlias = true
        mPaintArrow.color = Color.WHITE
        mPaintArrow.style = Paint.Style.STROKE
        mPaintArrow.strokeWidth = radius
        mPaintArrow.strokeCap = Paint.Cap.ROUND //设置笔刷样式
        mPaintArrow.strokeJoin = Paint.Join.ROUND //设置笔刷的图形样式
        mPaintArrow.setShadowLayer(3f, 0f, 0f, mainColor) //添加阴影

        mPaintPoint.isAntiAlias = true

        mPaintPoint.color = mainColor
        mPaintPoint.style = Paint.Style.FILL
    }

    /**
     * Direction from point1 to point2 in whole degrees from atan2, in the range -180 to 180; e.g.
     * from (0.3, 0.5) to (0.1, 0.5) gives 180.
     */
    private fun getDeg(point1: PointF, point2: PointF): Int {
        val x = point2.x - point1.x
        val y = point2.y - point1.y
        val dir = atan2(y.toDouble(), x.toDouble())
        return (dir * 180 / PI).toInt()
    }

    /**
     * 像素点是否在路径上
     * @param x Float
     * @param y Float
     * @return Boolean
     */
    private fun pointIsInPath(x: Float, y: Float): Boolean {
        // A hit needs a stored point within validRange on both axes, so x and y must be
        // normalized; the region test below runs only when there are no points.
        return if (mPointFList.size > 0) {
            for (f in mPointFList) {
                if (abs(f.x - x) < validRange && abs(f.y - y) < validRange) {
                    return true
                }
            }
            false
        } else {
            val rectF = RectF()
            mPath.computeBounds(rectF, true)
            val region = Region()
            region.setPath(
                mPath, Region(
                    Rect(
                        rectF.left.toInt(),
                        rectF.top.toInt(),
                        rectF.right.toInt(),
                        rectF.bottom.toInt()
                    )
                )
            )
            region.contains(x.toInt(), y.toInt())
        }
    }

    /**
     * 取消擦除
     * @param id String
     */
    fun cancelErase(id: String) {
        if (id == mEraseId) {
            mEraseId = null
        }
    }


    /**
     * 取消移动
     * @param id String
     * @return String?
     */
    fun cancelMove(id: String): String? {
        // Returns mId only when the matching move id was cleared; otherwise null and nothing
        // changes.
        return if (id == mMoveId) {
            mMoveId = null
            mId
        } else {
            null
        }
    }


    /**
     * 复制
     * @return DrawSportsTrack
     */
    fun copy(): DrawSportsTrack {
        // Points pass through trackToPoint again, which filters near-duplicates and recomputes the
        // angle, then mAngle is copied over it; mId is not copied, so the copy keeps its own
        // generated id.
        val drawSportsTrack = DrawSportsTrack()
        for (f in mPointFList) {
            drawSportsTrack.trackToPoint(f.x, f.y)
        }
        drawSportsTrack.mAngle = mAngle
        drawSportsTrack.mEraseId = mEraseId
        drawSportsTrack.mMoveId = mMoveId
        return drawSportsTrack
    }


    override fun draw(canvas: Canvas, w: Float, h: Float) {
        if (isNotInvalid()) {
            return
        }


        if (mPointFList.size > 0) {
            // The cached path is rebuilt on a width or height change beyond validRange, or after a mutator
            // has reset it.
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

        // Start dot and arrowhead need at least one point.
        if (mPointFList.isEmpty()) {
            return
        }

        //画起点
        canvas.drawCircle(mPointFList[0].x * w, mPointFList[0].y * h, 10f, mPaintPoint)

        //画终点
        val f = mPointFList[mPointFList.size - 1]
        //角度
        mMatrix.reset()
        // Each arm is a 20-pixel segment starting to the right of the end point, rotated about it
        // by mAngle minus or plus 30 degrees; mAngle points back toward the previous point, so the
        // arms open behind the tip. E.g. drawing rightward gives mAngle 180 and arms at 150 and
        // 210 degrees.
        mMatrix.postRotate((mAngle - 30).toFloat(), f.x * w, f.y * h)
        val point1 = floatArrayOf(f.x * w + 20, f.y * h)

        mMatrix.mapPoints(point1, point1)
        canvas.drawLine(point1[0], point1[1], f.x * w, f.y * h, mPaintArrow)

        mMatrix.reset()
        mMatrix.postRotate((mAngle + 30).toFloat(), f.x * w, f.y * h)
        val point2 = floatArrayOf(f.x * w + 20, f.y * h)

        mMatrix.mapPoints(point2, point2)
        canvas.drawLine(point2[0], point2[1], f.x * w, f.y * h, mPaintArrow)
    }


    /**
     * 获取移动的路径Id
     */
    fun getMoveId(): String? = mMoveId


    override fun getTrackInfo(): TrackInfo? {
        return if (isNotInvalid()) {
            null
        } else {
            val trackInfo = TrackInfo()
            trackInfo.type = FlowPathView.FlowMode.SPORTS
            trackInfo.id = mId
            for (f in mPointFList) {
                trackInfo.pointFList.add(PointF(f.x, f.y))
            }
            trackInfo.angle = mAngle
            trackInfo.radius = mRadiusScope
            trackInfo
        }
    }

    /**
     * 点是否在路径上
     * @param x Float
     * @param y Float
     * @return Boolean
     */
    fun isPointIsInPath(x: Float, y: Float): Boolean {
        return if (isNotInvalid()) {
            false
        } else {
            pointIsInPath(x, y)
        }
    }

    /**
     * 移动路径
     * @param x Float
     * @param y Float
     */
    fun movePoint(x: Float, y: Float) {
        // x and y are offsets added to every point; the arrow angle stays valid because the shape
        // does not change.
        mPath.reset()
        for (f in mPointFList) {
            f.set(f.x + x, f.y + y)
        }
    }

    /**
     * 开启调节
     * @param adjust Boolean
     */
    fun onAdjust(adjust: Boolean) {
        // Only the line and arrow change color; the start dot keeps the main color.
        if (adjust) {
            val mainColor = ContextCompat.getColor(FlowSdkInit.context,R.color.flow_main)
            mPaint.color = mainColor
            mPaintArrow.color = mainColor
        } else {
            mPaint.color = Color.WHITE
            mPaintArrow.color = Color.WHITE
        }
    }


    /**
     * 恢复擦除路径点
     * @param id String
     */
    fun recoverErase(id: String, eraseId: String) {
        if (mId == id) {
            mEraseId = eraseId
        }
    }


    /**
     * 恢复移动路径的Id
     * @param id String
     * @param moveId String
     */
    fun recoverMoveId(id: String, moveId: String): Boolean {
        return if (mId == id) {
            mMoveId = moveId
            true
        } else {
            false
        }
    }

    /**
     * 擦除该路径点
     * @param id String?
     * @param x Float
     * @param y Float
     * @param obliged Boolean
     * @return Boolean
     */
    fun setErase(
        id: String?,
        x: Float,
        y: Float,
        obliged: Boolean = false
    ): Boolean {
        return if (isNotInvalid()) {
            false
        } else {
            // Needs a non-null id, no pending erase, and either obliged or a hit on a stored
            // point.
            if (id != null && mEraseId == null && (obliged || pointIsInPath(x, y))) {
                mEraseId = id
                true
            } else {
                false
            }
        }
    }

    /**
     * 设置需要移动的路径Id
     * @param id String
     */
    fun setMoveId(id: String?) {
        // Sets or, with null, clears the move id for any track, with no check of mId.
        mMoveId = id
    }

    override fun startTrack(liquify: VisualFilterConfig.Liquify) {
        // Reads the first point directly, so a visible track needs at least one point here.
        if (!isNotInvalid()) {
            liquify.let { it ->
                val t = max(it.width, it.height)
                it.startTrack(
                    VisualFilterConfig.Liquify.Pencil(mRadiusScope * t),
                    mPointFList[0].x * it.width,
                    mPointFList[0].y * it.height
                )

                for (i in 1 until mPointFList.size) {
                    val f = mPointFList[i]
                    it.trackTo(f.x * it.width, f.y * it.height)
                }
            }
        }

    }

    /**
     * 绘制路径
     * @param x Float
     * @param y Float
     */
    fun trackToPoint(x: Float, y: Float) {
        mPath.reset()
        if (mPointFList.size > 0) {
            val f = mPointFList[mPointFList.size - 1]
            // Adds a point only when it differs from the last by more than validRange on at least
            // one axis; the first point is always added and leaves mAngle unchanged.
            if (abs(x - f.x) > validRange || abs(y - f.y) > validRange) {
                val pointF = mPointFList[mPointFList.size - 1]
                mPointFList.add(PointF(x, y))
                if (abs(x - pointF.x) > validRange || abs(y - pointF.y) > validRange) {
                    // Angle is taken from the new point back to the previous one, in normalized
                    // coordinates; e.g. previous (0.1, 0.5) and new (0.3, 0.5) give 180.
                    mAngle = getDeg(PointF(x, y), pointF)
                }
            }
        } else {
            mPointFList.add(PointF(x, y))
        }
    }
}

/*
 * Keeps an ordered list of points in normalized coordinates (multiplied by the canvas width and
 * height only when drawn or exported) and renders them as an orange polyline with a dot on each
 * point. trackToPoint, movePoint and removeTrack edit the list and reset mPath, and draw rebuilds
 * the cached path from the list whenever it is empty or the size changed. While mEraseId or
 * mMoveId is set, the track is hidden: draw paints nothing, hit tests fail, and getRailing and
 * getTrackInfo return null until cancelErase or cancelMove clears the matching id.
 */
package com.dalrivio.veflow.widget.flowpath

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import com.dalrivio.veflow.bean.info.TrackInfo
import kotlin.math.abs

/**
 *    Desc : 绘制 - 线段
 */
class DrawRailingTrack : DrawTrack() {

    private val mPaint = Paint()
    private val mPaintPoint = Paint()

    /**
     * Stroke width in pixels for the line; the dots drawn on each point use a fixed 10-pixel
     * radius instead.
     */
    private val mRadius = 5.0f

    private val mPath = Path()
    /**
     * Canvas size used for the last build of mPath; -1 never matches a real size, so the first
     * draw resets and rebuilds the path.
     */
    private var mWidth = -1f
    private var mHeight = -1f
    private val mPointFList = ArrayList<PointF>()

    /**
     * 不忽略的时候有效
     * @return Boolean
     */
    private fun isNotInvalid() = mEraseId != null || mMoveId != null

    /**
     * Set by setErase or recoverErase; this or mMoveId being non-null hides the track through
     * isNotInvalid.
     */
    private var mEraseId: String? = null

    private var mMoveId: String? = null

    init {
        mPaint.isAntiAlias = true
        mPaint.color = Color.parseColor("#FD7D46")
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = mRadius

        mPaintPoint.isAntiAlias = true
        mPaintPoint.color = Color.parseColor("#FD7D46")
        mPaintPoint.style = Paint.Style.FILL
    }

    /**
     * 像素点是否在路径上
     * @param x Float
     * @param y Float
     * @return Boolean
     */
    private fun pointIsInPath(x: Float, y: Float): Boolean {
        // A hit is any stored point within validRange (0.01) of (x, y) on both axes, so x and y
        // must be normalized like the stored points; e.g. stored (0.50, 0.50) and a touch at
        // (0.505, 0.495) match.
        return if (mPointFList.size > 0) {
            for (f in mPointFList) {
                if (abs(f.x - x) < validRange && abs(f.y - y) < validRange) {
                    return true
                }
            }
            false
        } else {
            // With no points, falls back to testing the pixel region covered by mPath, clipped to
            // its own bounds.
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
        // Returns this track's mId only when the given id matched and was cleared, so the caller
        // learns which track became visible again.
        return if (id == mMoveId) {
            mMoveId = null
            mId
        } else {
            null
        }
    }


    /**
     * 复制
     * @return DrawRailingTrack
     */
    fun copy(): DrawRailingTrack {
        // Points are re-added through trackToPoint, so its near-duplicate check applies; the copy
        // keeps the mId generated at its own construction rather than this track's.
        val drawRailingTrack = DrawRailingTrack()
        for (f in mPointFList) {
            drawRailingTrack.trackToPoint(f.x, f.y)
        }
        drawRailingTrack.mEraseId = mEraseId
        drawRailingTrack.mMoveId = mMoveId
        return drawRailingTrack
    }


    override fun draw(canvas: Canvas, w: Float, h: Float) {
        if (isNotInvalid()) {
            return
        }

        if (mPointFList.size > 0) {
            // The cached path is rebuilt when the width or height differs from the last drawn one
            // by more than validRange, or after any mutator has reset it.
            if (abs(w - mWidth) > validRange || abs(h - mHeight) > validRange) {
                mPath.reset()
            }
            if (mPath.isEmpty) {
                var i = 0
                for (f in mPointFList) {
                    if (i == 0) {
                        mPath.moveTo(f.x * w, f.y * h)
                    } else {
                        mPath.lineTo(f.x * w, f.y * h)
                    }
                    i++
                }
            }
            mWidth = w
            mHeight = h

            canvas.drawPath(mPath, mPaint)
            // Each point gets a filled dot of 10 pixels radius, wider than the 5-pixel line.
            for (f in mPointFList) {
                canvas.drawCircle(f.x * w, f.y * h, 10f, mPaintPoint)
            }
        }
    }


    /**
     * 获取移动的路径Id
     */
    fun getMoveId(): String? = mMoveId

    /**
     * 获取线性路径供SDK使用
     * @param w Float
     * @param h Float
     * @return List<PointF>?
     */
    fun getRailing(w: Float, h: Float): MutableList<PointF>? {
        // Returns a fresh list of pixel points for the given size; e.g. (0.25, 0.5) with w 800 and
        // h 600 becomes (200, 300).
        return if (isNotInvalid()) {
            null
        } else {
            val pointFList = arrayListOf<PointF>()
            for (f in mPointFList) {
                pointFList.add(PointF(f.x * w, f.y * h))
            }
            pointFList
        }
    }

    override fun getTrackInfo(): TrackInfo? {
        return if (isNotInvalid()) {
            null
        } else {
            val trackInfo = TrackInfo()
            trackInfo.type = FlowPathView.FlowMode.RAILING
            trackInfo.id = mId
            for (f in mPointFList) {
                trackInfo.pointFList.add(PointF(f.x, f.y))
            }
            trackInfo
        }
    }

    /**
     * 获取触点位置
     */
    fun isInPoint(x: Float, y: Float): Int {
        // Returns the index of the first point within validRange of (x, y) on both axes, or -1
        // when none matches or the track is hidden.
        return if (isNotInvalid()) {
            -1
        } else {
            var i = 0
            for (f in mPointFList) {
                if (abs(f.x - x) < validRange && abs(f.y - y) < validRange) {
                    return i
                }
                i++
            }
            -1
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
     * @param index Int  指定点移动 -1 拖动
     */
    fun movePoint(x: Float, y: Float, index: Int = -1) {
        // With index below zero, x and y are offsets added to every point; otherwise only the
        // point at that index is set to (x, y), and an index past the end changes nothing.
        mPath.reset()
        var i = 0
        for (f in mPointFList) {
            if (index < 0) {
                f.set(f.x + x, f.y + y)
            } else {
                if (i == index) {
                    f.set(x, y)
                }
            }
            i++
        }
    }

    /**
     * 恢复擦除
     * @param id String
     */
    fun recoverErase(id: String, eraseId: String) {
        // Only applies to the track whose mId matches, hiding it again under eraseId.
        if (mId == id) {
            mEraseId = eraseId
        }
    }

    /**
     * 恢复移动
     * @param id String
     * @param moveId String
     * @return Boolean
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
     * 删除最后一个路径点
     */
    fun removeTrack(): PointF? {
        return if (mPointFList.size > 0) {
            mPath.reset()
            mPointFList.removeAt(mPointFList.size - 1)
        } else {
            null
        }
    }


    /**
     * 擦除路径点
     * @param id String?
     * @param x Float
     * @param y Float
     * @param obliged Boolean 强制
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
            // Succeeds only with a non-null id, no erase already pending, and either obliged set
            // or a hit on a stored point.
            if (id != null && mEraseId == null && (obliged || pointIsInPath(x, y))) {
                mEraseId = id
                true
            } else {
                false
            }
        }
    }


    /**
     * 记录开始的时候，移动的Id
     * @param id String
     */
    fun setMoveId(id: String?) {
        mMoveId = id
    }


    /**
     * 路径点数量
     * @return Int
     */
    fun size() = mPointFList.size


    /**
     * 绘制路径
     * @param x Float
     * @param y Float
     */
    fun trackToPoint(x: Float, y: Float) {
        mPath.reset()
        // A point within validRange of the last one on both axes is dropped; e.g. after (0.20,
        // 0.20), (0.205, 0.203) is ignored but (0.205, 0.30) is added.
        if (mPointFList.size > 0) {
            val f = mPointFList[mPointFList.size - 1]
            if (abs(x - f.x) < validRange && abs(y - f.y) < validRange) {
                return
            }
        }
        mPointFList.add(PointF(x, y))
    }
}

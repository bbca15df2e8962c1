/*
 * Turns raw touches into pan and pinch callbacks for a listener and draws nothing itself. With two
 * fingers, onTouchEvent compares the current finger spacing with the previous one to report a zoom
 * ratio, and tracks the midpoint between the fingers to report movement. One-finger drags are
 * handled only after a two-finger gesture has ended. Movement is reported as a fraction of the
 * view's width and height, with lastX, lastY and dragging carrying state between events.
 */
package com.lannovo.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.alvaza.base.lib.utils.CoreUtils

import kotlin.math.sqrt

class ZoomView : View {
    private var listener: OnFlowTouchListener? = null
    private var lastX = 0f
    private var lastY = 0f
    private var lastDistance = 0.0
    private var dragging = false
    /**
     * Starts false, so single-finger touches are ignored until the first two-finger gesture ends.
     * Only the next second-finger down clears it.
     */
    private var awaitingSingleTouch: Boolean = false
    private val minZoomDistance = CoreUtils.dpToPixel(3f)
    /**
     * Set only when the second finger goes down, so every zoom in one pinch reports that same
     * focus point.
     */
    private var lastMidPoint = PointF()

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    private fun startDrag(x: Float, y: Float) {
        dragging = true
        lastX = x
        lastY = y
    }

    private fun midPoint(event: MotionEvent): PointF {
        val count = event.pointerCount
        val index1 = 0
        val index2 = 1
        return if (index1 > count || index2 > count) {
            PointF(0f, 0f)
        } else {
            val x = (event.getX(index1) + event.getX(index2)) / 2
            val y = (event.getY(index1) + event.getY(index2)) / 2
            PointF(x, y)
        }
    }

    /**
     * 计算两个手指之间的距离
     *
     * @param event 点击事件
     *
     * @return 距离
     */
    private fun spacing(event: MotionEvent): Double {
        val count = event.pointerCount
        val index1 = 0
        val index2 = 1
        if (index1 > count || index2 > count) {
            return lastDistance
        }
        // The first pointer's x and y are truncated to Int before subtracting. Example: fingers at
        // (10.7, 0) and (40.2, 40) give 30.2 and 40, a distance of about 50.1.
        val x = Math.abs(event.getX(index1).toInt() - event.getX(index2))
        val y = Math.abs(event.getY(index1).toInt() - event.getY(index2))
        return sqrt((x * x + y * y).toDouble())
    }

    /**
     * 根据两指中心位置做单指处理
     *
     * @param event 点击事件
     */
    private fun trackMidPoint(event: MotionEvent) {
        val midPoint = midPoint(event)
        if (!dragging) {
            startDrag(midPoint.x, midPoint.y)
        }
        moveBy(midPoint.x, midPoint.y)
    }

    private fun moveBy(x: Float, y: Float) {
        // Example: a 50-pixel move in a 1000-pixel-wide view gives dx 0.05. When there is no
        // movement, the listener is not called.
        val dx = (x - lastX) / width
        val dy = (y - lastY) / height

        if (dx == 0f && dy == 0f) {
            return
        }

        listener?.onMove(dx, dy)

        lastX = x
        lastY = y
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        if (event.pointerCount == 2) {
            //两点处理
            when {
                action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_POINTER_DOWN -> {
                    awaitingSingleTouch = false
                    // Resetting dragging makes the next move start a drag at the current midpoint,
                    // so no jump from older coordinates is reported.
                    dragging = false
                    lastX = event.x
                    lastY = event.y
                    lastMidPoint.set(midPoint(event))
                    lastDistance = spacing(event)
                }

                action == MotionEvent.ACTION_MOVE -> {
                    //缩放处理
                    val curDistance = spacing(event)
                    if (curDistance > minZoomDistance && lastDistance > 0) {
                        // Example: spacing grows from 100 to 120 pixels, so zoom is 1.2 and 120
                        // becomes the new baseline. The midpoint is still tracked, so a pinch also
                        // pans.
                        val zoom = (curDistance / lastDistance).toFloat()
                        listener?.onZoom(zoom, lastMidPoint.x / width, lastMidPoint.y / height)
                        lastDistance = curDistance
                        trackMidPoint(event)
                        return true
                    } else {//否则按移动处理
                        trackMidPoint(event)
                    }
                }

                action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_POINTER_UP -> {
                    awaitingSingleTouch = true
                    // Clearing dragging makes the remaining finger's first move set only a new
                    // start point instead of reporting a jump.
                    dragging = false
                }

            }
        } else if (event.pointerCount == 1 && awaitingSingleTouch) {
            //单点处理 需要忽略双指抬起的瞬间的滑动
            when {
                action == MotionEvent.ACTION_DOWN -> {
                    startDrag(event.x, event.y)
                }

                dragging && action == MotionEvent.ACTION_MOVE -> {
                    moveBy(event.x, event.y)
                }

                !dragging && action == MotionEvent.ACTION_MOVE -> {
                    startDrag(event.x, event.y)
                }

            }

        }
        // Returning true for every event keeps this view receiving the whole gesture, even when
        // the event itself is ignored.
        return true
    }


    fun setListener(listener: OnFlowTouchListener) {
        this.listener = listener
    }

    interface OnFlowTouchListener {
        fun onZoom(zoom: Float, x: Float, y: Float)

        fun onMove(x: Float, y: Float)
    }
}

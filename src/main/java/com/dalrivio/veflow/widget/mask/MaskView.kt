/*
 * Turns touch gestures into edits of a MaskRender and redraws it. With one finger, each move
 * passes the pixel change since the last event to move. With two or more fingers, the change in
 * distance and angle between the first two pointers since the last move becomes a scale factor and
 * a turn in degrees. Every move event redraws and reports the render's keyframe to the listener.
 * Without a render the view takes no touches.
 */
package com.dalrivio.veflow.widget.mask

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.alvaza.models.MaskObject
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * The overlay on which the collage mask is edited: one finger moves the shape, two fingers scale
 * and turn it. Each change is reported through OnMaskListener.onChange with the render's keyframe.
 */
class MaskView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

    interface OnMaskListener {
        fun onChange(frame: MaskObject.KeyFrame?)
        fun onDown()
    }

    private var listener: OnMaskListener? = null
    private var render: MaskRender? = null
    private var lastX = 0f
    private var lastY = 0f
    private var lastSpan = 0f
    private var lastAngle = 0f

    /** The geometry being edited; null before a render is set. */
    val keyFrame: MaskObject.KeyFrame?
        get() = render?.keyframe

    fun setListener(listener: OnMaskListener?) {
        this.listener = listener
    }

    fun setMaskRender(render: MaskRender) {
        this.render = render
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        render?.draw(canvas)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false on down when no render is set means the view gets none of the gesture.
        val r = render ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
                listener?.onDown()
            }
            MotionEvent.ACTION_POINTER_DOWN -> if (event.pointerCount == 2) {
                lastSpan = span(event)
                lastAngle = angle(event)
            }
            MotionEvent.ACTION_MOVE -> {
                if (event.pointerCount >= 2) {
                    val s = span(event)
                    val a = angle(event)
                    // A zero lastSpan only records a baseline. Fingers that were 100 px apart and
                    // are now 150 px apart scale the shape by 1.5.
                    if (lastSpan > 0) r.scaleAndRotate(s / lastSpan, a - lastAngle)
                    lastSpan = s
                    lastAngle = a
                } else {
                    r.move(event.x - lastX, event.y - lastY)
                    lastX = event.x
                    lastY = event.y
                }
                invalidate()
                listener?.onChange(r.keyframe)
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // The finger left on the screen goes on moving from where it is.
                val keep = if (event.actionIndex == 0) 1 else 0
                lastX = event.getX(keep)
                lastY = event.getY(keep)
                // Zeroing the span makes the next two-finger move start a fresh baseline instead
                // of measuring against a pair of pointers that has changed.
                lastSpan = 0f
            }
        }
        return true
    }

    /**
     * Distance between pointers 0 and 1 only; any third finger is ignored.
     */
    private fun span(e: MotionEvent) = hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1))

    /**
     * Angle of the line from pointer 0 to pointer 1. Screen y grows downward, so a line going from
     * (0, 0) to (10, 10) gives 45.
     */
    private fun angle(e: MotionEvent) =
        Math.toDegrees(atan2((e.getY(1) - e.getY(0)).toDouble(), (e.getX(1) - e.getX(0)).toDouble())).toFloat()
}

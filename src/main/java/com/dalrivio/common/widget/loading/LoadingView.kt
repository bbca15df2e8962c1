package com.dalrivio.common.widget.loading

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

/**
 * The "downloading" overlay of a list item: a dimmed cover with the item's corner radius and a
 * turning arc in the middle, drawn while the view is shown.
 */
class LoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val coverPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(0x66, 0, 0, 0) }
    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = 3 * resources.displayMetrics.density
    }
    private val bounds = RectF()
    private val arcBounds = RectF()
    private var radius = 0f
    private var startAngle = 0f

    /** The corner radius of the cover, in pixels, to match the item under it. */
    fun setRound(radius: Float) {
        this.radius = radius
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(bounds, radius, radius, coverPaint)
        val size = min(width, height) / 3f
        arcBounds.set(width / 2f - size / 2, height / 2f - size / 2, width / 2f + size / 2, height / 2f + size / 2)
        canvas.drawArc(arcBounds, startAngle, 270f, false, arcPaint)
        if (visibility == VISIBLE) {
            startAngle = (startAngle + 8f) % 360f
            postInvalidateOnAnimation()
        }
    }
}

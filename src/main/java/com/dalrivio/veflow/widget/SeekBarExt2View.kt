/*
 * Draws a short vertical mark at the zero point on a standard seek bar, placed at a fraction of
 * the padded track width. The mark is drawn before the bar so the track and thumb are painted over
 * it, and a fraction of 0 or less draws no mark.
 */
package com.dalrivio.veflow.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import com.dalrivio.veflow.R

/**
 * 两段式进度条（行距、字距）：零点不在最左端，而在 leftValue 处（0.1 即进度的 10%）；
 * 零点处画一个刻度，左边为负值、右边为正值。
 */
class SeekBarExt2View @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatSeekBar(context, attrs) {

    private val markPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.flow_ruler_text)
        strokeWidth = 2 * resources.displayMetrics.density
    }
    private var leftValue = 0f

    /** 零点在整条进度中的比例（0~1） */
    fun setLeftValue(value: Float) {
        leftValue = value
        invalidate()
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        if (leftValue > 0f) {
            // Width 300 with 10 px padding on each side and leftValue 0.1 gives x = 10 + 280 * 0.1
            // = 38.
            val x = paddingLeft + (width - paddingLeft - paddingRight) * leftValue
            val half = height / 4f
            canvas.drawLine(x, height / 2f - half, x, height / 2f + half, markPaint)
        }
        super.onDraw(canvas)
    }
}

/*
 * Draws a short vertical mark on a standard seek bar where an integer default value sits on the
 * padded track, then draws the bar over it. A negative default, including the initial -1, or a max
 * of 0 draws nothing, which also avoids dividing by zero.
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
 * 调色用的进度条：在默认值（例如亮度的 50）处画一个刻度，方便回到未调整的位置。
 */
class SeekBarToningView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatSeekBar(context, attrs) {

    private val markPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.flow_ruler_text)
        strokeWidth = 2 * resources.displayMetrics.density
    }
    private var defaultValue = -1

    /** 默认值刻度；小于 0 时不画 */
    fun setDefaultValue(value: Int) {
        defaultValue = value
        invalidate()
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        if (defaultValue >= 0 && max > 0) {
            val track = width - paddingLeft - paddingRight
            // With a 200 px track, 20 px left padding, max 100 and default 50, x = 20 + 200 * 50 /
            // 100 = 120.
            val x = paddingLeft + track * defaultValue / max.toFloat()
            val half = height / 4f
            canvas.drawLine(x, height / 2f - half, x, height / 2f + half, markPaint)
        }
        super.onDraw(canvas)
    }
}

package com.dalrivio.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * A seek bar that shows its value above the thumb while it is dragged, unless the prompt is hidden.
 */
class SeekBarExtView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatSeekBar(context, attrs) {

    private val promptPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = 11 * resources.displayMetrics.scaledDensity
    }
    private var hidePrompt = false

    fun setHidePrompt() {
        hidePrompt = true
        invalidate()
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!hidePrompt && isPressed && max > 0) {
            val track = width - paddingLeft - paddingRight
            val x = paddingLeft + track * progress / max.toFloat()
            canvas.drawText(progress.toString(), x, promptPaint.textSize, promptPaint)
        }
    }
}

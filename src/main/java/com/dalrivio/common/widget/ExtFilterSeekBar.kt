package com.dalrivio.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * The seek bar of a tone adjustment: it marks its neutral value ([setDefaultValue]) on the track,
 * and remembers whether the last change came from the user's hand ([setChangedByHand]).
 */
open class ExtFilterSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatSeekBar(context, attrs) {

    private val markPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private var defaultValue = -1
    var isChangedByHand = false
        private set

    fun setDefaultValue(value: Int) {
        defaultValue = value
        invalidate()
    }

    fun setChangedByHand(byHand: Boolean) {
        isChangedByHand = byHand
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (defaultValue in 0..max && max > 0) {
            val track = width - paddingLeft - paddingRight
            val x = paddingLeft + track * defaultValue / max.toFloat()
            canvas.drawCircle(x, height / 2f, 3 * resources.displayMetrics.density, markPaint)
        }
    }
}

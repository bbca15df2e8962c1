/*
 * Draws up to two centre guide lines over the view; each is switched by its own setter and drawn
 * on the next onDraw.
 */
package com.dalrivio.veflow.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.dalrivio.veflow.R

/**
 * 拖动吸附到画面中心时显示的辅助线：水平中线与垂直中线。
 */
open class DragBorderLineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.flow_main)
        // One density unit wide, so the line is about one dp thick on any screen.
        strokeWidth = resources.displayMetrics.density
    }
    private var horLine = false
    private var verLine = false

    /** 是否显示水平方向居中的辅助线（竖线，画在水平中心） */
    fun drawHorLine(show: Boolean) {
        // Redraws only when the state changes, so repeated calls during a drag cost no extra
        // redraws.
        if (horLine != show) {
            horLine = show
            invalidate()
        }
    }

    /** 是否显示垂直方向居中的辅助线（横线，画在垂直中心） */
    fun drawVerLine(show: Boolean) {
        if (verLine != show) {
            verLine = show
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (horLine) canvas.drawLine(width / 2f, 0f, width / 2f, height.toFloat(), paint)
        if (verLine) canvas.drawLine(0f, height / 2f, width.toFloat(), height / 2f, paint)
    }
}

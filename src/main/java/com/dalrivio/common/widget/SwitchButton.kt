package com.dalrivio.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * An on/off switch drawn as a track and a knob; a tap flips it and tells the listener.
 */
class SwitchButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    fun interface OnCheckedChangeListener {
        fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean)
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private var listener: OnCheckedChangeListener? = null
    private var shadowEffect = true
    private var enableEffect = true

    var isChecked = false
        set(value) {
            if (field != value) {
                field = value
                invalidate()
                listener?.onCheckedChanged(this, value)
            }
        }

    init {
        isClickable = true
        setOnClickListener { isChecked = !isChecked }
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        this.listener = listener
    }

    /** Flips the switch; it is drawn in its new state at once (this switch has no animation). */
    fun toggle(animate: Boolean) {
        isChecked = !isChecked
    }

    /** Whether the knob casts a shadow. */
    fun setShadowEffect(shadow: Boolean) {
        shadowEffect = shadow
        invalidate()
    }

    /** Whether a flip may be animated; this switch draws no animation, so a flip always shows at once. */
    fun setEnableEffect(enable: Boolean) {
        enableEffect = enable
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val h = height.toFloat()
        rect.set(0f, 0f, width.toFloat(), h)
        paint.color = if (isChecked) Color.rgb(0x2F, 0x80, 0xED) else Color.rgb(0xBB, 0xBB, 0xBB)
        canvas.drawRoundRect(rect, h / 2, h / 2, paint)
        paint.color = Color.WHITE
        if (shadowEffect) paint.setShadowLayer(2 * resources.displayMetrics.density, 0f, 0f, Color.GRAY)
        val cx = if (isChecked) width - h / 2 else h / 2
        canvas.drawCircle(cx, h / 2, h / 2 - 3 * resources.displayMetrics.density, paint)
        paint.clearShadowLayer()
    }
}

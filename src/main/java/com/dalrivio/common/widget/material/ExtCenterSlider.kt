/*
 * Extends the Material slider with a center point, `defaults`, a fraction from 0 to 1 of the
 * range, and reports the thumb as a signed progress measured from that point. getProgress and
 * setProgress map between the slider's raw value and this progress, which runs from -1 at the
 * start, through 0 at the center point, to 1 at the end. The floating label shows that progress as
 * a percentage. onDraw lets the base slider draw, then draws two extra lines at `trackTop`, and
 * then calls BaseSlider's private thumb, halo and label routines through reflection so the thumbs
 * sit at that height.
 */
package com.dalrivio.common.widget.material

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet

import androidx.annotation.ColorInt
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.ViewCompat

import com.google.android.material.slider.LabelFormatter
import com.google.android.material.slider.Slider
import com.lannovo.R
import com.dalrivio.common.utils.CommonUtils

import java.util.Locale

import kotlin.math.max
import kotlin.math.min

class ExtCenterSlider(context: Context, attrs: AttributeSet?, defStyle: Int) : Slider(context, attrs, defStyle) {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private val inactivePaint: Paint = Paint()
    private val activePaint: Paint = Paint()
    /**
     * Center point as a fraction of the range, kept within 0..1 by setDefaults.
     */
    private var defaults = 0.5f
    /**
     * Fixed y position in pixels for the extra lines and the thumbs, whatever the view's height.
     */
    private var trackTop: Float = CommonUtils.dip2px(24f).toFloat()
    /**
     * Kotlin runs property initializers and init blocks in declaration order, so the paints and
     * trackTop already exist when init() runs.
     */
    init {
        init()
    }

    fun getProgress() : Float{
        // Position as a fraction of the range; with 0..100 and value 75 this is 0.75.
        val l = ( value - valueFrom )/(valueTo-valueFrom)
        return if (defaults<=0){
            l
        }else if (defaults>=1){
            l-1
        }else {
            // Each side is scaled on its own: with defaults 0.5, l 0.75 gives (0.75-0.5)/0.5 =
            // 0.5, and l 0.25 gives -0.5.
            if (l>defaults){
                (l-defaults)/(1-defaults)
            }else{
                (l-defaults)/defaults
            }
        }
    }
    fun setProgress(progress:Float){
        // Inverse of getProgress. With defaults 0.25, progress 0.5 gives 0.625 and -0.5 gives 0.125.
        var l = if (defaults<0){
            progress
        }else if (defaults>1){
            1+progress
        }else{
            if (progress<0){
                defaults+progress*defaults
            }else{
                defaults+progress*(1-defaults)
            }
        }
        // Clamping keeps out-of-range progress on the track instead of passing a value outside
        // valueFrom..valueTo to the base slider.
        l=min(1f, max(0f, l))
        value = valueFrom+l*(valueTo-valueFrom)
    }
    fun setDefaults(defaults: Float) {
        // Clamped to 0..1; invalidate redraws the lines that end at the center point.
        this.defaults = max(0f, min(defaults, 1f))
        invalidate()
    }
    fun getDefaults() = defaults

    private fun init() {
        inactivePaint.style = Paint.Style.STROKE
        inactivePaint.strokeCap = Paint.Cap.ROUND
        activePaint.style = Paint.Style.STROKE
        activePaint.strokeCap = Paint.Cap.ROUND
        val trackColor = AppCompatResources.getColorStateList(context, R.color.white)
        val thumbColor = AppCompatResources.getColorStateList(context, R.color.black)
        // Sizes are given in dp and converted to pixels by CommonUtils.dip2px.
        haloRadius = CommonUtils.dip2px(15F)
        haloTintList = AppCompatResources.getColorStateList(
            context, R.color.common_selector_halo)
        thumbTintList = thumbColor
        thumbStrokeColor = trackColor
        thumbStrokeWidth = CommonUtils.dip2px(1.5F).toFloat()
        thumbRadius = CommonUtils.dip2px(7F)
        trackActiveTintList = AppCompatResources.getColorStateList(
            context, R.color.common_selector_track)
        trackInactiveTintList = AppCompatResources.getColorStateList(
            context, R.color.common_selector_track_inactive)
        trackHeight = CommonUtils.dip2px(1.5F)
        tickActiveTintList = thumbColor
        tickInactiveTintList = trackColor
        labelBehavior = LabelFormatter.LABEL_FLOATING
        // Installs the default label formatter, with no decimal places.
        decimalPlaces()
    }

    override fun onDraw(canvas: Canvas) {
        // The base slider draws first, so the lines below are painted over its track.
        super.onDraw(canvas)
        // 绘制自定义轨道
        inactivePaint.color = getColorForState(trackInactiveTintList)
        // Colours follow the current drawable state, so pressed or disabled tints apply.
        activePaint.color = getColorForState(trackActiveTintList)

        inactivePaint.strokeWidth = trackHeight.toFloat()
        activePaint.strokeWidth = trackHeight.toFloat()

        // 默认位置
        val values = getActiveRange()
        val inactiveLeft = trackSidePadding + values[0] * trackWidth.toFloat()
        val inactiveRight = trackSidePadding + values[1] * trackWidth.toFloat()
        val activeLeft = trackSidePadding + values[2] * trackWidth.toFloat()
        val activeRight = trackSidePadding + values[3] * trackWidth.toFloat()
        // First line runs from the start to the center point in the inactive colour.
        canvas.drawLine(inactiveLeft, trackTop, inactiveRight, trackTop, inactivePaint)
        // Second line runs from the current value to the center point in the active colour, so it
        // grows left or right of the center.
        canvas.drawLine(activeLeft, trackTop, inactiveRight, trackTop, activePaint)
        drawThumb(canvas)
    }

    private fun drawThumb(canvas: Canvas) {
        // BaseSlider 的这些成员是私有的，只能通过反射调用
        val baseSliderClass = Class.forName("com.google.android.material.slider.BaseSlider")
        var thumbIsPressedField = baseSliderClass.getDeclaredField("thumbIsPressed")
        thumbIsPressedField.isAccessible = true
        // The halo is drawn only while the thumb is pressed or the view is focused, and only when
        // enabled.
        if ((thumbIsPressedField.getBoolean(this) || isFocused) && isEnabled) {
            var maybeDrawHaloMethod = baseSliderClass.getDeclaredMethod(
                "maybeDrawHalo",
                Canvas::class.java,
                Int::class.java, Int::class.java
            )
            maybeDrawHaloMethod.isAccessible = true
            maybeDrawHaloMethod.invoke(this, canvas, trackWidth, trackTop.toInt())

            var activeThumbIdxField = baseSliderClass.getDeclaredField("activeThumbIdx")
            activeThumbIdxField.isAccessible = true
            // -1 means no thumb is active, so labels are added only while one is.
            if (activeThumbIdxField.getInt(this) != -1) {
                var ensureLabelsAddedMethod =
                    baseSliderClass.getDeclaredMethod("ensureLabelsAdded")
                ensureLabelsAddedMethod.isAccessible = true
                ensureLabelsAddedMethod.invoke(this)
            }
        }
        var drawThumbsMethod = baseSliderClass.getDeclaredMethod(
            "drawThumbs",
            Canvas::class.java, Int::class.java, Int::class.java
        )
        drawThumbsMethod.isAccessible = true
        // Thumbs are drawn at trackTop, matching the extra lines.
        drawThumbsMethod.invoke(this, canvas, trackWidth, trackTop.toInt())
    }


    /**
     * 将数值归一化到 0..1，RTL 时反向
     */
    private fun normalizeValue(
        value: Float
    ): Float {
        val normalized: Float = (value - valueFrom) / (valueTo - valueFrom)
        // Mirrored in RTL so that 0 is always the left edge on screen.
        return if (isRtl()) 1 - normalized else normalized
    }

    /**
     * 返回轨道各段的归一化位置：起点、默认点、当前值、终点
     */
    private fun getActiveRange(): FloatArray {
        val start: Float = normalizeValue(valueFrom)
        val end: Float = normalizeValue(valueTo)
        val value = normalizeValue(value)
        return if (isRtl()) {
            // In RTL, start normalizes to 1 and end to 0, so they swap places, and the center
            // point is mirrored to keep the array in left-to-right order.
            floatArrayOf(end, 1 - defaults, value, start)
        } else {
            floatArrayOf(start, defaults, value, end)
        }
    }

    /**
     * 判断是否是 RTL 方向
     */
    private fun isRtl(): Boolean {
        return ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL
    }

    /**
     * 获取当前颜色
     */
    @ColorInt
    private fun getColorForState(colors: ColorStateList): Int{
        // Falls back to the list's default colour when no state matches.
        return colors.getColorForState(drawableState, colors.defaultColor)
    }


    fun decimalPlaces(decimalPlaces: Int = 0) {
        // The label ignores the thumb value it is given and shows getProgress()*100, so the center
        // point reads 0 and the start reads -100; a negative decimalPlaces is treated as 0.
        setLabelFormatter(LabelFormatter { value: Float ->
            String.format(
                Locale.CHINA,
                "%." + Math.max(0, decimalPlaces) + "f",
                getProgress()*100
            )
        })
    }

}

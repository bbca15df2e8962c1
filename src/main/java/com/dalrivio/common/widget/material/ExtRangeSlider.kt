/*
 * Extends the Material range slider with shared styling and a `reverse` mode, in which the right
 * thumb is read and set as a distance from the end of the range. getLeftValue and getRightValue
 * return the thumbs as fractions of the range, optionally rounded. setLeftValue and setRightValue
 * take those same fractions back. The label formatter mirrors the right thumb's label the same way
 * when reverse is on.
 */
package com.dalrivio.common.widget.material

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.content.res.AppCompatResources

import com.google.android.material.slider.LabelFormatter
import com.google.android.material.slider.RangeSlider
import com.lannovo.R
import com.dalrivio.common.utils.CommonUtils

import java.util.Locale

import kotlin.math.max
import kotlin.math.min

class ExtRangeSlider(context: Context, attrs: AttributeSet?, defStyle: Int) : RangeSlider(context, attrs, defStyle) {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * When true, the right thumb's label, getRightValue and setRightValue all measure from valueTo
     * downward.
     */
    var reverse = true

    init {
        init()
    }

    private fun init() {
        val trackColor = AppCompatResources.getColorStateList(context, R.color.white)
        val thumbColor = AppCompatResources.getColorStateList(context, R.color.black)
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

    fun decimalPlaces(decimalPlaces: Int = 0) {
        setLabelFormatter(LabelFormatter { value: Float ->
            val v =  if (reverse){
                // A value above the left thumb is taken as the right thumb; with 0..100 and values
                // [20, 70], 70 is labelled 30, while equal thumbs both show the raw value.
                if (value>values[0]){
                    valueTo-value+valueFrom
                }else{
                    value
                }
            }else {
                value
            }
            String.format(
                Locale.CHINA,
                "%." + Math.max(0, decimalPlaces) + "f",
                v)
        })
    }

    fun intervalValue(): Float {
        // Range width, the divisor for every fraction below.
        return valueTo-valueFrom
    }

    fun getLeftValue(decimalPlaces: Int = -1): Float {
        // Fraction of the range; with 0..100 and left thumb 20 this is 0.2.
        val v = (values[0]-valueFrom)/ intervalValue()
        if (decimalPlaces>=0){
            // Rounds by formatting to text and parsing it back; Locale.CHINA writes a dot as the
            // decimal mark, which toFloat accepts.
            return String.format(
                Locale.CHINA,
                "%.${decimalPlaces}f",
                v).toFloat()
        }
        return v
    }

    fun getRightValue(decimalPlaces: Int = -1): Float {
        val v = if (reverse){
            ( valueTo - values[1] + valueFrom)/ intervalValue()
        }else {
            (values[1] - valueFrom) / intervalValue()
        }
        if (decimalPlaces>=0){
            return String.format(
                Locale.CHINA,
                "%.${decimalPlaces}f",
                v).toFloat()
        }
        return v
    }

    fun setLeftValue(v:Float){
        // Clamped from valueFrom up to the right thumb, so the thumbs never cross.
        values = arrayListOf(min(values[1],max(v * intervalValue() + valueFrom,valueFrom)), values[1])
    }
    fun setRightValue(v:Float){
        values = if (reverse){
            // Inverse of getRightValue; with 0..100, v 0.3 gives 70, clamped between the left
            // thumb and valueTo.
            arrayListOf(values[0], max(min(valueFrom + valueTo - v * intervalValue(),valueTo),values[0]))
        }else {
            arrayListOf(values[0], max(min(v * intervalValue() + valueFrom,valueTo),values[0]))
        }
    }
}

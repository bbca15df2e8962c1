/*
 * Horizontal scroll view that lets content over-scroll up to 150 px at either end. It damps every
 * scroll step by 20 percent unless the step lands exactly on an edge.
 */
package com.dalrivio.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

class ReboundHorScrollView : HorizontalScrollView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun overScrollBy(deltaX: Int, deltaY: Int, scrollX: Int, scrollY: Int,
                              scrollRangeX: Int, scrollRangeY: Int, maxOverScrollX: Int, maxOverScrollY: Int,
                              isTouchEvent: Boolean): Boolean {
        // A delta of 10 becomes 8 and a delta of 1 truncates to 0, while steps ending exactly at 0
        // or at scrollRangeX pass through unchanged.
        val xDelta = if (scrollX + deltaX == 0 || (scrollX - scrollRangeX + deltaX) == 0) deltaX else (deltaX * .8f).toInt()
        return super.overScrollBy(xDelta, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, 150, maxOverScrollY, isTouchEvent)
    }

    companion object
}

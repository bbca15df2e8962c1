/*
 * Throttles clicks on any view: both singleClick variants install a listener that runs the action
 * only when more than time milliseconds have passed since the last accepted click, or on every
 * click when the view is Checkable.
 */
package com.rensavex.psimage.util.click

import android.view.View
import android.widget.Checkable
import com.rensavex.psimage.R

fun <T : View> T.singleClick(time: Long = 200L, block: (T) -> Unit) {
    this.setOnClickListener(object : View.OnClickListener {
        override fun onClick(view: View) {
            val currentTimeMillis = System.currentTimeMillis()
            // The last accepted time is stored in the view's own tag, so throttling is per view;
            // with time 200, a click 150 ms after an accepted one is dropped.
            if (currentTimeMillis - lastClickTime > time || this@singleClick is Checkable) {
                lastClickTime = currentTimeMillis
                block(this@singleClick)
            }
        }
    })
}

fun <T : View> T.singleClick(onClickListener: View.OnClickListener, time: Long = 200L) {
    setOnClickListener {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - lastClickTime > time || this is Checkable) {
            lastClickTime = currentTimeMillis
            onClickListener.onClick(this)
        }
    }
}

var <T : View> T.lastClickTime: Long
    set(value) = setTag(R.id.task, value)
    get() = (getTag(R.id.task) as? Long) ?: 0

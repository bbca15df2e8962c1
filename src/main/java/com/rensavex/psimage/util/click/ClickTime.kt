package com.rensavex.psimage.util.click

import android.view.View

/** The time of the view's last accepted click (the lastClickTime tag), as the screens call it. */
fun View.getLastClickTime(): Long = lastClickTime

fun View.setLastClickTime(time: Long) {
    lastClickTime = time
}

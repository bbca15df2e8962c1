package com.dalrivio.common.utils

import android.text.TextUtils
import android.widget.TextView

object ViewUtils {
    /**
     * 跑马灯: a one-line text that scrolls without end; it scrolls while the view is selected.
     */
    @JvmStatic
    fun textMarquee(view: TextView) {
        view.setSingleLine()
        view.ellipsize = TextUtils.TruncateAt.MARQUEE
        view.marqueeRepeatLimit = -1
        view.isSelected = true
    }
}

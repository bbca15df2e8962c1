package com.dalrivio.common.widget.pop

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.lannovo.R

/**
 * The menu shown when leaving an edit with unsaved steps: save as draft, or leave without saving.
 */
class PopExitMenuHelper {

    interface Callback {
        fun save()
        fun unSave()
    }

    fun show(activity: Activity, anchor: View, callback: Callback) {
        val density = activity.resources.displayMetrics.density
        val menu = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
        }
        val popup = PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        fun item(textId: Int, action: () -> Unit) = TextView(activity).apply {
            setText(textId)
            setTextColor(Color.rgb(0x22, 0x22, 0x22))
            gravity = Gravity.CENTER_VERTICAL
            val pad = (14 * density).toInt()
            setPadding(pad, pad, pad, pad)
            setOnClickListener {
                popup.dismiss()
                action()
            }
        }
        menu.addView(item(R.string.common_exit_save) { callback.save() })
        menu.addView(item(R.string.common_exit_unsave) { callback.unSave() })
        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popup.isOutsideTouchable = true
        popup.showAsDropDown(anchor)
    }
}

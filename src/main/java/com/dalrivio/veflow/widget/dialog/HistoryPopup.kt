/*
 * Shows a popup that lists history entries in a RecyclerView. Both row taps and the separate
 * history button report an index through OnClickHistoryListener. The popup is 140 by 200 dp with a
 * transparent background, and it is focusable and touchable outside. Showing and placing it is
 * left to the caller.
 */
package com.dalrivio.veflow.widget.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvaza.base.lib.utils.CoreUtils
import com.dalrivio.common.helper.initLinear
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.info.HistoryInfo
import com.dalrivio.veflow.ui.adapter.HistoryAdapter

@SuppressLint("InflateParams")
class HistoryPopup(
    activity: Activity, list: List<HistoryInfo>,
    listener: OnClickHistoryListener
) : PopupWindow() {

    init {
        val view = LayoutInflater.from(activity).inflate(R.layout.flow_popup_history, null)
        val rvMenu = view.findViewById<RecyclerView>(R.id.rvUndo)

        // 菜单列表
        val mMenuAdapter = HistoryAdapter(list)
        rvMenu.initLinear(mMenuAdapter, activity, 1)
        mMenuAdapter.setOnItemClickListener { _, _, position ->
            // 列表位置与历史下标相差 1
            listener.onClickUndo(position + 1)
        }

        view.findViewById<TextView>(R.id.btnHistory).setOnClickListener {
            // Index 0 is reserved for this button, which is why list rows report their position
            // plus one; row 0 reports 1.
            listener.onClickUndo(0)
        }

        contentView = view
        width = CoreUtils.dip2px(activity, 140f)
        height = CoreUtils.dip2px(activity, 200f)
        animationStyle = R.style.flow_popup_anim
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true  // 设置外面可以点击
        isFocusable = true
    }

    interface OnClickHistoryListener {
        fun onClickUndo(index: Int)
    }
}

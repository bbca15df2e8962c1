/*
 * Binds history entries to Android's built-in one-line list row, setting only the name and its
 * colour.
 */
package com.dalrivio.veflow.ui.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.info.HistoryInfo

/**
 * 撤销历史列表：可撤销的操作用主色显示，可重做的操作用普通文字色显示。
 */
class HistoryAdapter(list: List<HistoryInfo>) :
    BaseQuickAdapter<HistoryInfo, BaseViewHolder>(android.R.layout.simple_list_item_1, list.toMutableList()) {

    override fun convert(holder: BaseViewHolder, item: HistoryInfo) {
        holder.getView<TextView>(android.R.id.text1).apply {
            text = item.name
            // The colour is set on every bind because a recycled row may still carry the other
            // colour.
            setTextColor(ContextCompat.getColor(context, if (item.isUndo) R.color.flow_main else R.color.text_color))
        }
    }
}

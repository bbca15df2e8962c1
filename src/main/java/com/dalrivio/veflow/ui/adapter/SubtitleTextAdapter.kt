/*
 * Shows subtitle strings as single-character chips with one selected position. The selection
 * starts at the first row, and callers can move it or replace its text.
 */
package com.dalrivio.veflow.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalrivio.common.helper.notifyItemsChanged
import com.dalrivio.veflow.R

/**
 * 字幕文字列表适配器。
 */
class SubtitleTextAdapter(list: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.flow_item_subtitle_text, list) {
    /**
     * Starts at 0, so the first row is drawn as selected before any call to setSelectedPosition.
     */
    private var selectedPosition = 0
    override fun convert(helper: BaseViewHolder, item: String) {
        helper.getView<TextView>(R.id.tvName).apply {
            // Only the first character is shown. An empty string makes substring throw
            // StringIndexOutOfBoundsException.
            text = item.substring(0, 1)
            isSelected = helper.layoutPosition == selectedPosition
        }
    }

    fun updateSelectedText(name: String) {
        // When the selected position is outside the list, the data is left untouched.
        if (selectedPosition < 0 || selectedPosition >= data.size) {
            return
        }

        data[selectedPosition] = name
        notifyItemsChanged(selectedPosition)
    }

    fun setSelectedPosition(last: Int) {
        val temp = selectedPosition
        selectedPosition = last
        // There is no range or equality check: both the old and the new index go to
        // notifyItemsChanged as given.
        notifyItemsChanged(temp, last)
    }
}

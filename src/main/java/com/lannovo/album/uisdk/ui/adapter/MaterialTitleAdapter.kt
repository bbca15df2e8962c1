/*
 * Shows one tab title per Sort, using its utid, and draws the selected tab in the pressed state.
 * setSelectedPosition redraws the previous and the new tab so only one stays highlighted.
 */
package com.lannovo.album.uisdk.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.album.R
import com.lannovo.album.uisdk.bean.Sort
import com.dalrivio.common.helper.notifyItemsChanged

class MaterialTitleAdapter(list: MutableList<Sort>?)
    : BaseQuickAdapter<Sort, BaseViewHolder>(R.layout.album_item_material_title, list) {
    private var selectedPosition = 0

    override fun convert(holder: BaseViewHolder, item: Sort) {
        val text = holder.getView<TextView>(R.id.tvTitle)
        // The pressed state serves as the selection highlight and is set on every bind, so a
        // recycled view drops it when it is not selected.
        text.isPressed = holder.layoutPosition == selectedPosition

        text.text = item.utid
    }

    fun setSelectedPosition(position: Int) {
        if (position != selectedPosition) {
            val lastPosition = selectedPosition
            selectedPosition = position

            //刷新图片
            notifyItemsChanged(lastPosition, selectedPosition)
        }
    }
}

/*
 * Binds Sort items to title rows and keeps one selected index, which marks that row's TextView as
 * selected; changing the index through position, setPosition or selectById rebinds the old and new
 * rows through notifyItemsChanged.
 */
package com.dalrivio.veflow.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalrivio.common.helper.notifyItemsChanged
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.Sort

class TitleAdapter(list: MutableList<Sort>?) : BaseQuickAdapter<Sort, BaseViewHolder>(R.layout.flow_item_title, list) {

    private var selected = 0

    /** The selected title; setting it rebinds the old and new rows (as setPosition). */
    var position: Int
        @JvmName("position") get() = selected
        @JvmName("position") set(value) = setPosition(value)

    override fun convert(holder: BaseViewHolder, item: Sort) {
        val textView = holder.getView<TextView>(R.id.tvTitle)
        textView.isSelected = selected == holder.layoutPosition
        textView.text = item.name
    }

    fun getPosition(): Int {
        return selected
    }

    fun setPosition(position: Int) {
        val old = this.selected
        if (position != old) {
            this.selected = position
        }
        notifyItemsChanged(old, this.selected)
    }

    fun selectById(s: String?) {
        val old = this.selected
        // indexOfFirst gives -1 for an id that is not in the list, and max turns that into 0, so
        // the first title becomes selected.
        this.selected = Math.max(0, data.indexOfFirst { it.id == s })
        notifyItemsChanged(old, this.selected)
    }
}

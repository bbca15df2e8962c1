package com.rensavex.psimage.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rensavex.psimage.R
import f.f.a.k.b.c.b

/** The filters of the synthesis screen, the plain picture first and checked. */
class FilterAdapter2 : BaseCheckPositionAdapter<b, BaseViewHolder>(R.layout.item_synthesis_style) {

    init {
        setList(b.values().toList())
        checkedPosition = 0
    }

    /** Checks the tapped filter; false when it is checked already. */
    fun updateCheck(position: Int): Boolean = setCheckedPosition(position)

    override fun convert(holder: BaseViewHolder, item: b) {
        holder.setText(R.id.tv_style_name, item.name)
        holder.itemView.isSelected = checkedPosition == getItemPosition(item)
    }
}

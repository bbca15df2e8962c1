package com.rensavex.psimage.adapter

import android.graphics.Color
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rensavex.psimage.R

/** The background colours of the ID-photo editor; the checked one (first at start) is framed. */
class ColorAdapter(colors: ArrayList<Int>) : BaseCheckPositionAdapter<Int, BaseViewHolder>(R.layout.item_id_photo_color) {
    init {
        setList(colors)
        checkedPosition = 0
    }

    /** Checks the colour at position; false when it was checked already. */
    fun selectItem(position: Int): Boolean = setCheckedPosition(position)

    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.setBackgroundColor(R.id.v_id_photo_color, item)
        holder.itemView.setBackgroundColor(if (holder.layoutPosition == checkedPosition) Color.DKGRAY else Color.TRANSPARENT)
    }
}

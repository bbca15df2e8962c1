package com.rensavex.psimage.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rensavex.psimage.R

/**
 * The record types of the history's type pop-up, one line each.
 */
class RecordPopAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_record_pop) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_pop_type, item)
    }
}

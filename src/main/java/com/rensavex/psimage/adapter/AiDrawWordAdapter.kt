package com.rensavex.psimage.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rensavex.psimage.R
import com.rensavex.psimage.entity.AiDescWordDataModel

/** The suggested description words of the AI drawing screen; a tap puts the word into the prompt. */
class AiDrawWordAdapter : BaseQuickAdapter<AiDescWordDataModel, BaseViewHolder>(R.layout.item_ai_draw_word) {

    override fun convert(holder: BaseViewHolder, item: AiDescWordDataModel) {
        holder.setText(R.id.tvWord, item.keyName)
    }
}

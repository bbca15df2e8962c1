package com.rensavex.psimage.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rensavex.psimage.R

/** The clothes thumbnails of the ID-photo editor, one image resource a row. */
class ClothesThumbAdapter(thumbs: ArrayList<Int>) : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_id_photo_clothes, thumbs) {
    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.setImageResource(R.id.iv_id_photo_clothes, item)
    }
}

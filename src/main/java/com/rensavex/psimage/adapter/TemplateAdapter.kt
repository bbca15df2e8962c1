/*
 * Lists templates as cards, loading each cover with Glide into qiv2_item and putting the template
 * name in tv_item.
 */
package com.rensavex.psimage.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.uisdk.bean.template.TemplateShowInfo
import com.rensavex.psimage.R

class TemplateAdapter : BaseQuickAdapter<TemplateShowInfo, BaseViewHolder>(R.layout.item_template) {
    override fun convert(holder: BaseViewHolder, item: TemplateShowInfo) {
        Glide.with(context).load(item.cover).into(holder.getView<ImageView>(R.id.qiv2_item));
        holder.setText(R.id.tv_item, item.name)
    }
}

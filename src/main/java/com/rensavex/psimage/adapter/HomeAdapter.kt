/*
 * Shows the fixed home list from HomeModel.loadData() with three row types: a header, rows with
 * only an icon, and richer cards. convert binds only types 1 and 2, so the header shows just what
 * its layout holds.
 */
package com.rensavex.psimage.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.rensavex.psimage.R
import com.rensavex.psimage.entity.HomeModel

class HomeAdapter : BaseMultiItemQuickAdapter<HomeModel, BaseViewHolder>(HomeModel.loadData()) {

    init {
        addItemType(0, R.layout.item_home_head)
        addItemType(1, R.layout.item_home_fun)
        addItemType(2, R.layout.item_home_fun1)
    }

    override fun convert(holder: BaseViewHolder, item: HomeModel) {
        when (item.itemType) {
            2 -> {
                holder.setText(R.id.tv_item1, item.title)
                holder.setText(R.id.tv_item2, item.tip)
                // An empty tip removes the second text line entirely instead of leaving blank
                // space.
                holder.setGone(R.id.tv_item2, item.tip.isEmpty())
                holder.setImageResource(R.id.iv_item, item.btnRes)
                val iv = holder.getView<QMUIRadiusImageView2>(R.id.qiv2_item)
                // Only the ic_home_flow picture is cropped to fill the view; every other picture
                // is stretched to its bounds.
                iv.scaleType = if (item.img == R.mipmap.ic_home_flow) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_XY
                Glide.with(context).load(item.img).into(iv)
            }
            1 -> {
                holder.setImageResource(R.id.iv_item, item.btnRes)
            }
        }
    }

}

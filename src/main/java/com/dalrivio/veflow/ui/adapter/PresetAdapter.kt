/*
 * Shows preset style covers as small rounded thumbnails.
 */
package com.dalrivio.veflow.ui.adapter

import android.widget.ImageView
import app.media.MediaUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.image.loadImage
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.info.PresetStyle

/**
 * Each row loads PresetStyle.cover into a fixed 28dp square with a 4dp corner radius. Both sizes
 * are converted to pixels once per adapter.
 */
class PresetAdapter(list: MutableList<PresetStyle>) :
    BaseQuickAdapter<PresetStyle, BaseViewHolder>(R.layout.flow_item_preset, list) {

    private val cornerRadius = MediaUtils.dpToPx(4f)

    private val thumbWidth = MediaUtils.dpToPx(28f)
    private val thumbHeight = MediaUtils.dpToPx(28f)
    override fun convert(helper: BaseViewHolder, item: PresetStyle) {
        helper.getView<ImageView>(R.id.ivIcon).loadImage(
            item.cover,
            thumbWidth,
            thumbHeight,
            R.drawable.flow_ic_placeholder,
            radius = cornerRadius
        )
    }
}

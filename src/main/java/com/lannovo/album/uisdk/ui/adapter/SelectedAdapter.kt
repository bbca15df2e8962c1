/*
 * Lists the media the user has picked. Each row is numbered from 1 by its layout position and
 * shows an icon for its kind.
 */
package com.lannovo.album.uisdk.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.album.R
import com.lannovo.album.api.bean.MediaInfo
import com.lannovo.album.api.bean.MediaType2
import com.lannovo.image.loadImageCenterCrop
import com.lannovo.image.loadImage
import app.media.DurationFormatter

/**
 * 页面已选列表
 */
class SelectedAdapter(list: MutableList<MediaInfo>) :
    BaseQuickAdapter<MediaInfo, BaseViewHolder>(R.layout.album_item_selected, list) {

    override fun convert(holder: BaseViewHolder, item: MediaInfo) {
        val posi = holder.layoutPosition
        holder.getView<ImageView>(R.id.ivIcon).loadImageCenterCrop(
            item.path,
            R.drawable.pecom_ic_default
        )
        holder.setText(R.id.tvMediaNum, (posi + 1).toString())
        val ivItemType = holder.getView<ImageView>(R.id.ivItemType)
        val mTvDuration = holder.getView<TextView>(R.id.tvDuration)
        // Only a video shows the duration, and only when it is above zero. Text and image rows
        // hide it, so a recycled row never shows a stale value.
        when (item.type) {
            MediaType2.TYPE_WORD -> {
                ivItemType.loadImage(R.drawable.album_ic_text)
                mTvDuration.visibility = View.GONE
            }

            MediaType2.TYPE_IMAGE -> {
                ivItemType.loadImage(R.drawable.album_ic_image)
                mTvDuration.visibility = View.GONE
            }

            MediaType2.TYPE_VIDEO -> {
                ivItemType.loadImage(R.drawable.album_ic_video)
                mTvDuration.visibility = if (item.duration > 0) View.VISIBLE else View.GONE
                mTvDuration.text = DurationFormatter.format(
                    item.duration
                )
            }
        }
    }

    /**
     * A selected row shows the mask and hides the delete button, and an unselected row does the
     * reverse. Callers pass the holder of the row to change, and convert does not reset these two
     * views.
     */
    fun setSelectState(holder: BaseViewHolder, select: Boolean) {
        holder.setVisible(R.id.mask, select)
        holder.setVisible(R.id.ivDelete, !select)
    }
}

/*
 * Binds one sort's filters to an item layout, loading covers with Glide. The selection is a single
 * index kept here rather than in the items, with -1 meaning none. setSelectedPosition redraws only
 * the old and new rows. refreshItem and removeDownloading each redraw one item's row, and that
 * item's download state decides whether the progress bar shows.
 */
package com.dalrivio.camera.ui.adapter

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalrivio.camera.R
import com.dalrivio.camera.bean.NetworkDataItem
import app.download.DownloadStatus
import app.media.MediaUtils

/**
 * 滤镜列表: one sort's filters (cover and name); the selected one is marked, one being downloaded
 * shows its progress bar.
 */
class FilterAdapter(data: MutableList<NetworkDataItem>) :
    BaseQuickAdapter<NetworkDataItem, BaseViewHolder>(R.layout.camera_item_filter, data) {

    /**
     * -1 marks no selection, and getSelectedItem then returns null through getOrNull.
     */
    private var selectedPosition = -1

    override fun convert(holder: BaseViewHolder, item: NetworkDataItem) {
        holder.setText(R.id.tvName, item.networkData.name)
        Glide.with(holder.itemView).load(item.networkData.cover).into(holder.getView<ImageView>(R.id.ivCover))
        holder.itemView.isSelected = holder.layoutPosition == selectedPosition
        holder.getView<View>(R.id.pbDownload).visibility =
            if (item.downStatue == DownloadStatus.DOWN_ING) View.VISIBLE else View.GONE
    }

    fun setSelectedPosition(position: Int) {
        val old = selectedPosition
        selectedPosition = position
        // Indices outside the list, such as the starting -1, are skipped rather than notified.
        if (old in data.indices) notifyItemChanged(old)
        if (position in data.indices) notifyItemChanged(position)
    }

    fun getSelectedPosition(): Int = selectedPosition

    fun getSelectedItem(): NetworkDataItem? = data.getOrNull(selectedPosition)

    fun refreshItem(item: NetworkDataItem) {
        val position = data.indexOf(item)
        if (position >= 0) notifyItemChanged(position)
    }

    /** A download of this key ended: its item drops the progress bar. */
    fun removeDownloading(key: String) {
        // Each item's key is built from its networkData id and its url; when no item matches,
        // nothing is redrawn.
        val position = data.indexOfFirst { MediaUtils.makeCacheKey(it.networkData.id, it.url) == key }
        if (position >= 0) notifyItemChanged(position)
    }
}

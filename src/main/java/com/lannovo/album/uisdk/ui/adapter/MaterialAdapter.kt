/*
 * Shows downloadable material thumbnails with overlays that reflect each item's download status,
 * and keeps a selected position. The refresh helpers find a row either by networkData.key or by a
 * cache key built from key and url, then redraw it. A selection change redraws the old and the new
 * row, and getSelectedItem reads the item at the selected position.
 */
package com.lannovo.album.uisdk.ui.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.album.R
import com.lannovo.album.uisdk.bean.NetworkImageItem
import com.lannovo.image.loadImage
import com.lannovo.image.loadImageCenterCrop
import com.dalrivio.common.helper.notifyItemsChanged
import com.dalrivio.common.widget.loading.LoadingView
import app.download.DownloadStatus
import app.media.MediaUtils

class MaterialAdapter(list: MutableList<NetworkImageItem>)
    : BaseQuickAdapter<NetworkImageItem, BaseViewHolder>(R.layout.album_item_material, list) {
    private var selectedPosition = 0
    /**
     * Holds the same list reference given to the base adapter, so getSelectedItem indexes the
     * shown items.
     */
    private val materials: List<NetworkImageItem>

    init {
        materials = list
    }

    /**
     * Every status sets all three overlay views, because a recycled holder keeps the visibility
     * left by the previous item.
     */
    override fun convert(holder: BaseViewHolder, item: NetworkImageItem) {
        val death = holder.getView<ImageView>(R.id.ivFailAgain)
        val ivDown = holder.getView<ImageView>(R.id.ivDown)
        val loading = holder.getView<LoadingView>(R.id.loading)

        //预览图
        holder.getView<ImageView>(R.id.ivIcon).loadImageCenterCrop(
            item.networkData.localPath,
            R.drawable.pecom_ic_default
        )
        // The retry icon is loaded on every bind, and only the status below decides whether it
        // shows.
        death.loadImage(R.drawable.album_ic_fail_again_big)
        when (item.downStatue) {
            DownloadStatus.DOWN_NONE -> {
                loading.visibility = View.GONE
                ivDown.visibility = View.VISIBLE
                death.visibility = View.GONE
            }
            DownloadStatus.DOWN_ING -> {
                loading.setRound(0f)
                loading.visibility = View.VISIBLE
                ivDown.visibility = View.GONE
                death.visibility = View.GONE
            }
            DownloadStatus.DOWN_SUCCESS -> {
                loading.visibility = View.GONE
                ivDown.visibility = View.GONE
                death.visibility = View.GONE
            }
            // A failed download shows both the download icon and the retry icon.
            DownloadStatus.DOWN_FAIL -> {
                loading.visibility = View.GONE
                ivDown.visibility = View.VISIBLE
                death.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 获取点击的素材
     */
    fun getSelectedItem(): NetworkImageItem? {
        // The bounds check covers any value stored by setSelectedPosition, negative or past the
        // end, and returns null for it.
        return if (selectedPosition >= 0 && selectedPosition < materials.size) {
            materials[selectedPosition]
        } else null
    }

    fun refreshItem(info: NetworkImageItem) {
        // Matches the first item with the same networkData key.
        val position = data.indexOfFirst { it.networkData.key == info.networkData.key }
        notifyItemsChanged(position)
    }

    /**
     * 值cacheKey刷新item
     */
    fun refreshItemByKey(key: String) {
        // key must be in the format MediaUtils.makeCacheKey produces from an item's key and url,
        // or no row matches.
        val index = data.indexOfFirst {
            val cacheKey = MediaUtils.makeCacheKey(it.networkData.key, it.networkData.url)
            cacheKey == key
        }
        notifyItemsChanged(index)
    }

    /**
     * Passing the current position does nothing, so no rows are redrawn.
     */
    fun setSelectedPosition(position: Int) {
        if (position != selectedPosition) {
            val lastPosition = selectedPosition
            selectedPosition = position

            //刷新图片
            notifyItemsChanged(lastPosition, selectedPosition)
        }
    }

}

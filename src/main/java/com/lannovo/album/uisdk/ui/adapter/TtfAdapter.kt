/*
 * Shows a list of downloadable font items with one highlighted choice. convert draws each
 * NetworkVideoItem's icon, a download-state badge and the highlight. selectedPosition is the only
 * state: setSelectedPosition moves it and getSelectedItem reads it. The refresh methods find one
 * row by font id or by cache key and redraw it after a download update.
 */
package com.lannovo.album.uisdk.ui.adapter

import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.download.DownloadStatus
import app.media.MediaUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.album.R
import com.lannovo.album.uisdk.bean.NetworkVideoItem
import com.lannovo.image.loadImage
import com.dalrivio.common.helper.notifyItemsChanged
import com.dalrivio.common.widget.loading.LoadingView

class TtfAdapter(list: MutableList<NetworkVideoItem>) :
    BaseQuickAdapter<NetworkVideoItem, BaseViewHolder>(R.layout.album_item_ttf, list) {
    /**
     * Holds the constructor's list; getSelectedItem reads from it, while the refresh methods
     * search data.
     */
    private val dataList: List<NetworkVideoItem> = list
    /**
     * Starts at 0, so the first row is highlighted before any choice is made.
     */
    private var selectedPosition = 0 //选中的位置

    override fun convert(holder: BaseViewHolder, item: NetworkVideoItem) {
        val ivFailAgain = holder.getView<ImageView>(R.id.ivFailAgain)
        val ivDown = holder.getView<ImageView>(R.id.ivDown)
        val loading = holder.getView<LoadingView>(R.id.loading)
        val posi = holder.layoutPosition
        // An empty url shows the default font icon from resources instead of a remote image.
        if (item.networkData.url == "") {
            holder.getView<ImageView>(R.id.ivIcon).loadImage(R.drawable.album_ic_default_ttf, R.drawable.pecom_ic_default)
        } else {
            holder.getView<ImageView>(R.id.ivIcon).loadImage(item.networkData.url, R.drawable.pecom_ic_default)
        }

        ivFailAgain.loadImage(
            R.drawable.album_ic_fail_again_big
        )

        // Each known status sets all three overlay views, so a recycled row keeps none from
        // another item. A failure shows both the download and retry icons, and a success hides all
        // three.
        when (item.downStatue) {
            DownloadStatus.DOWN_ING -> {
                loading.setRound(0f)
                loading.visibility = View.VISIBLE
                ivDown.visibility = View.GONE
                ivFailAgain.visibility = View.GONE
            }

            DownloadStatus.DOWN_FAIL -> {
                loading.visibility = View.GONE
                ivDown.visibility = View.VISIBLE
                ivFailAgain.visibility = View.VISIBLE
            }

            DownloadStatus.DOWN_SUCCESS -> {
                loading.visibility = View.GONE
                ivDown.visibility = View.GONE
                ivFailAgain.visibility = View.GONE
            }

            DownloadStatus.DOWN_NONE -> {
                loading.visibility = View.GONE
                ivDown.visibility = View.VISIBLE
                ivFailAgain.visibility = View.GONE
            }

            else -> {}
        }
        holder.setBackgroundColor(
            R.id.rlItem,
            if (posi == selectedPosition) ContextCompat.getColor(
                context,
                R.color.album_item_bg_n
            ) else ContextCompat.getColor(context, R.color.album_item_bg)
        )
    }

    fun getSelectedItem(): NetworkVideoItem? {
        // Returns null when the position is outside the list, such as -1 or past the end.
        if (selectedPosition < 0 || selectedPosition >= dataList.size) return null
        return dataList[selectedPosition]
    }

    fun refreshItem(item: NetworkVideoItem) {
        var pos = -1
        for(i in data.indices){
            // Only the first item with a matching fontId is refreshed.
            if(data[i].networkData.fontId == item.networkData.fontId){
                pos = i
                break
            }
        }
        notifyItemsChanged(pos)
    }

    fun refreshItemByKey(key: String){
        var pos = -1
        for(i in data.indices){
            // Each key is rebuilt with MediaUtils.makeCacheKey from fontId and fontKey, so the key
            // passed in must be built by that same function.
            if(MediaUtils.makeCacheKey(data[i].networkData.fontId, data[i].networkData.fontKey) == key){
                pos = i
                break
            }
        }
        notifyItemsChanged(pos)
    }

    fun setSelectedPosition(posi: Int) {
        // Redraws both the old and the new row so the highlight moves; for example, going from 0
        // to 3 refreshes rows 0 and 3. Passing the current position does nothing.
        if (posi != selectedPosition) {
            val oldPosi = selectedPosition
            selectedPosition = posi
            notifyItemsChanged(oldPosi, posi)
        }
    }
}

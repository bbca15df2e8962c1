/*
 * Binds CategoryInfo items to tiles that show either a cover image or the name text, a selection
 * frame and a download-state overlay. selectedPosition and cornerRadius are not declared here and
 * are read on every bind. A row shows a new download status or selection only after it is rebound.
 */
package com.dalrivio.veflow.ui.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.image.loadImage
import com.dalrivio.common.widget.loading.LoadingView
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.widget.FrameView
import app.download.DownloadStatus
import app.media.MediaUtils

class TtfAdapter(list: MutableList<CategoryInfo>) : BaseCategoryAdapter(R.layout.flow_item_ttf, list) {

    /**
     * The cover is decoded at 80 by 28 dp, converted to pixels.
     */
    private val imageWidth = MediaUtils.dpToPx(80F)
    private val imageHeight = MediaUtils.dpToPx(28F)

    override fun convert(holder: BaseViewHolder, item: CategoryInfo) {
        holder.getView<ImageView>(R.id.ivBackground).loadImage(R.drawable.common_ic_transparent, R.drawable.flow_ic_placeholder, cornerRadius)
        holder.getView<ImageView>(R.id.ivIcon).loadImage(item.networkData.cover, imageWidth, imageHeight, R.drawable.flow_ic_placeholder, cornerRadius)

        // The item whose id is "0" shows its name text instead of the cover icon, and every other
        // item shows the icon and hides the name.
        if (item.networkData.id == "0") {
            holder.setGone(R.id.ivIcon, true)
            holder.setGone(R.id.tvName, false)
        } else {
            holder.setGone(R.id.ivIcon, false)
            holder.setGone(R.id.tvName, true)
        }
        holder.getView<FrameView>(R.id.frame).isSelected = selectedPosition == holder.layoutPosition
        val ivAgain = holder.getView<ImageView>(R.id.ivFailAgain)
        val loading = holder.getView<LoadingView>(R.id.loading)
        val flLoading = holder.getView<FrameLayout>(R.id.flLoading)
        val ivDown = holder.getView<ImageView>(R.id.ivDown)

        ivAgain.loadImage(R.drawable.flow_ic_fail_again, cornerRadius)
        // While downloading, only the loading overlay shows. A failed download shows the download
        // and retry icons, a finished one hides all three, and one not yet started shows just the
        // download icon. Any other status leaves these views as the recycled holder last had them.
        when (item.downStatue) {
            DownloadStatus.DOWN_ING -> {
                loading.setRound(cornerRadius.toFloat())
                flLoading.visibility = View.VISIBLE
                ivDown.visibility = View.GONE
                ivAgain.visibility = View.GONE
            }
            DownloadStatus.DOWN_FAIL -> {
                flLoading.visibility = View.GONE
                ivDown.visibility = View.VISIBLE
                ivAgain.visibility = View.VISIBLE
            }
            DownloadStatus.DOWN_SUCCESS -> {
                flLoading.visibility = View.GONE
                ivDown.visibility = View.GONE
                ivAgain.visibility = View.GONE
            }
            DownloadStatus.DOWN_NONE -> {
                flLoading.visibility = View.GONE
                ivDown.visibility = View.VISIBLE
                ivAgain.visibility = View.GONE
            }
            else -> {
            }
        }
    }
}

/*
 * Binds DraftCloudInfo items to cloud draft rows. Each row shows a 64dp cover, the title, ubid,
 * duration and update time, plus download-state views driven by the item's download status.
 * refreshItem and refreshItemByKey let other code redraw a single row by draft id or by cache key.
 */
package com.dalrivio.veflow.ui.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.image.loadImage
import com.lannovo.image.loadWebpImage
import com.dalrivio.common.helper.notifyItemsChanged
import com.dalrivio.common.widget.loading.LoadingView
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.info.DraftCloudInfo
import app.download.DownloadStatus
import app.media.MediaUtils

class CloudDraftAdapter(list: MutableList<DraftCloudInfo>) : BaseQuickAdapter<DraftCloudInfo, BaseViewHolder>(R.layout.flow_item_cloud_draft, list) {
    private val cornerRadius = MediaUtils.dpToPx(4f)
    private val iconWidth = MediaUtils.dpToPx(64f)
    private val iconHeight = MediaUtils.dpToPx(64f)

    override fun convert(holder: BaseViewHolder, item: DraftCloudInfo) {
        val cover = item.cloudDraft.cover
        // Any cover whose text contains "webp" anywhere goes through the WebP loader; all others
        // use loadImage with the same size, placeholder and corners.
        if (cover.contains("webp")) {
            holder.getView<ImageView>(R.id.ivIcon).loadWebpImage(
                    cover,
                    iconWidth,
                    iconHeight,
                    R.drawable.flow_ic_placeholder,
                    cornerRadius
            )
        } else {
            holder.getView<ImageView>(R.id.ivIcon).loadImage(
                    item.cloudDraft.cover,
                    iconWidth,
                    iconHeight,
                    R.drawable.flow_ic_placeholder,
                    cornerRadius
            )
        }
        holder.setText(R.id.tvName, item.cloudDraft.title)
        // The ubid and duration labels are literal text joined with a full-width colon rather than
        // string resources.
        holder.setText(R.id.tvNum, "ubid：" + item.cloudDraft.ubid)
        holder.setText(R.id.tvDuration, "duration：" + item.cloudDraft.duration)
        holder.setText(
                R.id.tvUpdateTime,
                context.getString(R.string.flow_update) + "：" + item.cloudDraft.updatetime
        )
        val ivFailAgain = holder.getView<ImageView>(R.id.ivFailAgain)
        val loading = holder.getView<LoadingView>(R.id.loading)
        val flLoading: FrameLayout = holder.getView(R.id.flLoading)
        val ivDownload = holder.getView<ImageView>(R.id.ivDownload)
        val ivSuccess = holder.getView<ImageView>(R.id.ivSuccess)
        // Hidden at the start of each bind so a recycled row does not keep a success mark; only
        // DOWN_SUCCESS shows it again.
        ivSuccess.visibility = View.GONE

        ivFailAgain.loadImage(R.drawable.flow_ic_fail_again, cornerRadius)
        // Unlike the category rows, success here shows a success mark while hiding the loading,
        // download and retry views; unknown statuses leave the views untouched.
        when (item.downStatue) {
            DownloadStatus.DOWN_ING -> {
                loading.setRound(cornerRadius.toFloat())
                flLoading.visibility = View.VISIBLE
                ivDownload.visibility = View.GONE
                ivFailAgain.visibility = View.GONE
            }

            DownloadStatus.DOWN_FAIL -> {
                flLoading.visibility = View.GONE
                ivDownload.visibility = View.VISIBLE
                ivFailAgain.visibility = View.VISIBLE
            }

            DownloadStatus.DOWN_SUCCESS -> {
                flLoading.visibility = View.GONE
                ivSuccess.visibility = View.VISIBLE
                ivDownload.visibility = View.GONE
                ivFailAgain.visibility = View.GONE
            }

            DownloadStatus.DOWN_NONE -> {
                flLoading.visibility = View.GONE
                ivDownload.visibility = View.VISIBLE
                ivFailAgain.visibility = View.GONE
            }

            else -> {}
        }
    }


    fun refreshItem(info: DraftCloudInfo) {
        // Matches by cloudDraft.id; with no match indexOfFirst gives -1, which is passed on
        // unchanged.
        val index = data.indexOfFirst { it.cloudDraft.id == info.cloudDraft.id }
        notifyItemsChanged(index)
    }


    fun refreshItemByKey(key: String) {
        val index = data.indexOfFirst {
            // The key pairs the draft's ubid with the item's url, so the caller must build it with
            // MediaUtils.makeCacheKey from the same two values.
            MediaUtils.makeCacheKey(it.cloudDraft.ubid, it.url) == key
        }
        notifyItemsChanged(index)
    }
}

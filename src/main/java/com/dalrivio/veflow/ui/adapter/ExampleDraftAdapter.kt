/*
 * Binds CategoryInfo entries to example rows, and each row shows a cover thumbnail plus an overlay
 * driven by the entry's download status. Callers refresh rows by matching on id or on a cache key.
 * A checked position lets callers read back the chosen entry, and setCheckedPosition redraws both
 * the old and the new row.
 */
package com.dalrivio.veflow.ui.adapter

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import app.download.DownloadStatus
import app.media.MediaUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.image.loadImage
import com.lannovo.image.loadImageCenterCrop
import com.lannovo.image.loadWebpImage
import com.dalrivio.common.helper.notifyItemsChanged
import com.dalrivio.common.widget.loading.LoadingView
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.data.CategoryInfo

/**
 * 模板列表适配器。
 */
class ExampleDraftAdapter(list: MutableList<CategoryInfo>) :
    BaseQuickAdapter<CategoryInfo, BaseViewHolder>(R.layout.flow_item_example, list) {

    /**
     * Pixel sizes are converted from dp once per adapter instance, not on every bind.
     */
    private val cornerRadius = MediaUtils.dpToPx(6f)

    private val thumbWidth = MediaUtils.dpToPx(80f)
    private val thumbHeight = MediaUtils.dpToPx(80f)
    /**
     * -1 means nothing is checked, and getSelectedItem returns null for it.
     */
    private var checkedPosition = -1

    override fun convert(helper: BaseViewHolder, item: CategoryInfo) {
        // A non-empty cover2 is used; a null or empty cover2 falls back to cover.
        val cover = if (TextUtils.isEmpty(item.networkData.cover2)) {
            item.networkData.cover
        } else {
            item.networkData.cover2
        }

        // Any URL containing "webp" goes through the webp loader with an explicit 80dp by 80dp
        // size. All other URLs are center-cropped without a size.
        if (cover.contains("webp")) {
            helper.getView<ImageView>(R.id.ivIcon).loadWebpImage(
                cover,
                thumbWidth,
                thumbHeight,
                placeholderId = R.drawable.flow_ic_placeholder,
                radius = cornerRadius
            )

        } else {
            helper.getView<ImageView>(R.id.ivIcon).loadImageCenterCrop(
                cover,
                placeId = R.drawable.flow_ic_placeholder,
                radius = cornerRadius
            )
        }

        val ivFailAgain = helper.getView<ImageView>(R.id.ivFailAgain)
        val loading = helper.getView<LoadingView>(R.id.loading)
        val flLoading = helper.getView<FrameLayout>(R.id.flLoading)
        ivFailAgain.loadImage(R.drawable.flow_ic_fail_again, radius = cornerRadius)

        // Every handled status sets both overlays, because a recycled view otherwise keeps the
        // visibility the previous row left. A status not listed here leaves both overlays as they
        // were.
        when (item.downStatue) {
            DownloadStatus.DOWN_ING -> {
                loading.setRound(cornerRadius.toFloat())
                flLoading.visibility = View.VISIBLE
                ivFailAgain.visibility = View.GONE
            }

            DownloadStatus.DOWN_FAIL -> {
                flLoading.visibility = View.GONE
                ivFailAgain.visibility = View.VISIBLE
            }

            DownloadStatus.DOWN_SUCCESS, DownloadStatus.DOWN_NONE -> {
                flLoading.visibility = View.GONE
                ivFailAgain.visibility = View.GONE
            }

            else -> {}
        }
    }

    fun getSelectedItem(): CategoryInfo? {
        return if (checkedPosition >= 0 && checkedPosition < data.size) data[checkedPosition] else null
    }

    fun refreshItem(info: CategoryInfo) {
        // indexOfFirst yields -1 when no entry has that id, and that -1 is passed on unchanged.
        val indexOf = data.indexOfFirst { it.networkData.id == info.networkData.id }
        notifyItemsChanged(indexOf)
    }

    fun refreshItemByKey(key: String) {
        // The key only matches if it was built with MediaUtils.makeCacheKey from id and file in
        // this same order.
        val indexOf = data.indexOfFirst { MediaUtils.makeCacheKey(it.networkData.id, it.networkData.file) == key }
        notifyItemsChanged(indexOf)
    }

    fun setCheckedPosition(checked: Int) {
        val last = checkedPosition
        // Setting the same position does nothing. Otherwise both rows are redrawn: moving from 2
        // to 5 notifies 2 and 5, and the first call notifies -1 and the new position.
        if (last != checked) {
            checkedPosition = checked
            notifyItemsChanged(last, checked)
        }
    }

}

/*
 * Binds mask CategoryInfo entries to grid cells showing a cover, a name, a selection frame and a
 * download overlay, using the radius and selected position inherited from BaseCategoryAdapter.
 * Unlike the flower list, it reads only cover, never cover2, and loads it without center-crop.
 */
package com.dalrivio.veflow.ui.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import app.download.DownloadStatus
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.image.loadImage
import com.dalrivio.common.widget.loading.LoadingView
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.widget.FrameView

/**
 * 遮罩列表适配器。
 */
class MaskAdapter(list: MutableList<CategoryInfo>) :
    BaseCategoryAdapter(R.layout.flow_item_mask, list) {

    override fun convert(helper: BaseViewHolder, item: CategoryInfo) {
        // Id "0" is special-cased to the fixed flow_ic_none icon rather than a network image.
        if (item.networkData.id == "0") {
            helper.getView<ImageView>(R.id.ivIcon).loadImage(
                R.drawable.flow_ic_none, R.drawable.flow_ic_placeholder, radius = cornerRadius
            )
        } else {
            helper.getView<ImageView>(R.id.ivIcon)
                .loadImage(
                    item.networkData.cover,
                    R.drawable.flow_ic_placeholder,
                    radius = cornerRadius
                )
        }

        helper.setText(R.id.tvName, item.networkData.name)
        // The comparison uses layoutPosition, so the frame marks whichever row currently sits at
        // selectedPosition. Moving the selection needs both rows rebound.
        val isSelected = selectedPosition == helper.layoutPosition
        helper.getView<FrameView>(R.id.frame).isSelected = isSelected

        val ivFailAgain = helper.getView<ImageView>(R.id.ivFailAgain)
        val loading = helper.getView<LoadingView>(R.id.loading)
        val flLoading = helper.getView<FrameLayout>(R.id.flLoading)
        val ivDown = helper.getView<ImageView>(R.id.ivDown)
        ivFailAgain.loadImage(R.drawable.flow_ic_fail_again, radius = cornerRadius)

        // Every handled branch sets all three overlays so a recycled cell drops the previous
        // entry's state. An unlisted status leaves the overlays as they were.
        when (item.downStatue) {
            DownloadStatus.DOWN_ING -> {
                loading.setRound(cornerRadius.toFloat())
                flLoading.visibility = View.VISIBLE
                ivDown.visibility = View.GONE
                ivFailAgain.visibility = View.GONE
            }

            DownloadStatus.DOWN_FAIL -> {
                flLoading.visibility = View.GONE
                ivDown.visibility = View.VISIBLE
                ivFailAgain.visibility = View.VISIBLE
            }

            DownloadStatus.DOWN_SUCCESS -> {
                flLoading.visibility = View.GONE
                ivDown.visibility = View.GONE
                ivFailAgain.visibility = View.GONE
            }

            DownloadStatus.DOWN_NONE -> {
                flLoading.visibility = View.GONE
                ivDown.visibility = View.VISIBLE
                ivFailAgain.visibility = View.GONE
            }

            else -> {}
        }
    }
}

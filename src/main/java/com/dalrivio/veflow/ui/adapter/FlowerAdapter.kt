/*
 * Binds flower-text CategoryInfo entries to grid cells, using the corner radius and selected
 * position inherited from BaseCategoryAdapter. Each bind draws a transparent background, a cover
 * or the none icon, a selection frame and a download overlay. A change to selectedPosition only
 * shows up after the affected rows are rebound.
 */
package com.dalrivio.veflow.ui.adapter

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import app.download.DownloadStatus
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.image.loadImageCenterCrop
import com.lannovo.image.loadImage
import com.dalrivio.common.widget.loading.LoadingView
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.widget.FrameView

/**
 * 花字列表适配器。
 */
class FlowerAdapter(list: MutableList<CategoryInfo>) :
    BaseCategoryAdapter(R.layout.flow_item_flower, list) {

    override fun convert(helper: BaseViewHolder, item: CategoryInfo) {
        // The background layer gets the same transparent drawable for every entry, rounded by the
        // inherited radius.
        helper.getView<ImageView>(R.id.ivBackground).loadImage(
            R.drawable.common_ic_transparent, R.drawable.flow_ic_placeholder, radius = cornerRadius
        )

        // Id "0" is special-cased to show the fixed flow_ic_none icon instead of any network
        // cover.
        if (item.networkData.id == "0") {
            helper.getView<ImageView>(R.id.ivIcon).loadImage(
                R.drawable.flow_ic_none, R.drawable.flow_ic_placeholder, radius = cornerRadius
            )
        } else {
            // Same cover rule as the example list: cover2 when it is non-empty, otherwise cover.
            val cover = if (TextUtils.isEmpty(item.networkData.cover2)) {
                item.networkData.cover
            } else {
                item.networkData.cover2
            }
            helper.getView<ImageView>(R.id.ivIcon)
                .loadImageCenterCrop(
                    cover,
                    placeId = R.drawable.flow_ic_placeholder,
                    radius = cornerRadius
                )
        }
        // The comparison uses layoutPosition, so the frame follows the row's current place in the
        // list.
        val isSelected = selectedPosition == helper.layoutPosition
        helper.getView<FrameView>(R.id.frame).isSelected = isSelected

        val ivFailAgain = helper.getView<ImageView>(R.id.ivFailAgain)
        val loading = helper.getView<LoadingView>(R.id.loading)
        val flLoading = helper.getView<FrameLayout>(R.id.flLoading)
        val ivDown = helper.getView<ImageView>(R.id.ivDown)
        ivFailAgain.loadImage(R.drawable.flow_ic_fail_again, radius = cornerRadius)

        // Each branch sets all three overlays so a recycled cell is reset. DOWN_NONE shows only
        // ivDown, DOWN_FAIL shows ivDown plus the retry icon, DOWN_ING shows only the loading
        // layer, and DOWN_SUCCESS hides all three.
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

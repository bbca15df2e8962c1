/*
 * Draws CategoryInfo rows for a category picker, with the layout, default selection and visible
 * parts chosen by CategoryConfig. Each bind first sets the background. It then sets the icon: a
 * built-in none icon for id "0", otherwise cover2 or cover, shown as a GIF or a still image. Next
 * it sets the name and the selection highlight, then toggles the loading, download and retry views
 * from the item's download status. The adjust icon appears only on the selected row that is not
 * the none entry, unless config hides it. Selection state lives in BaseCategoryAdapter.
 */
package com.dalrivio.veflow.ui.adapter

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.image.loadGif
import com.lannovo.image.loadImage
import com.dalrivio.common.widget.loading.LoadingView
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.config.CategoryConfig
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.widget.FrameView
import app.download.DownloadStatus
import app.media.MediaUtils

class CategoryAdapter(list: MutableList<CategoryInfo>, val config: CategoryConfig) :
    BaseCategoryAdapter(
        if (config.spanCount > 0) R.layout.flow_item_category_vertical else R.layout.flow_item_category,
        list,
        if (config.isNone) 0 else -1
    ) {
    private val iconWidth = MediaUtils.dpToPx(54f)
    private val iconHeight = MediaUtils.dpToPx(54f)

    override fun convert(holder: BaseViewHolder, item: CategoryInfo) {
        val ivBackground: ImageView = holder.getView(R.id.ivBackground)
        // isTransparent shows a transparent-pattern background behind the icon; otherwise the
        // background view is removed from layout.
        if (config.isTransparent) {
            ivBackground.visibility = View.VISIBLE
            ivBackground.loadImage(
                R.drawable.common_ic_transparent,
                R.drawable.flow_ic_placeholder,
                cornerRadius
            )
        } else {
            ivBackground.visibility = View.GONE
        }
        // Id "0" gets the built-in none icon and never shows the adjust icon.
        val none = item.networkData.id == "0"
        val ivIcon = holder.getView<ImageView>(R.id.ivIcon)
        if (none) {
            ivIcon.loadImage(
                R.drawable.flow_ic_none,
                R.drawable.flow_ic_placeholder,
                cornerRadius
            )

        } else {
            var url: String? = null
            // cover2 takes priority; cover is used only when cover2 is null or empty.
            if (TextUtils.isEmpty(item.networkData.cover2)) {
                url = item.networkData.cover
            } else {
                url = item.networkData.cover2
            }
            // With isGif false the URL decides: one containing ".gif" in any letter case, e.g.
            // "a/B.GIF?x=1", goes through loadGif and anything else through loadImage; with isGif
            // true every cover goes through loadGif.
            if (!config.isGif) {
                if (!TextUtils.isEmpty(url) && url!!.lowercase().contains(".gif")) {
                    ivIcon.loadGif(
                        url,
                        iconWidth,
                        iconHeight,
                        R.drawable.flow_ic_placeholder,
                        cornerRadius
                    )
                } else {
                    ivIcon.loadImage(
                        url,
                        iconWidth,
                        iconHeight,
                        R.drawable.flow_ic_placeholder,
                        cornerRadius
                    )
                }
            } else {
                ivIcon.loadGif(
                    url,
                    iconWidth,
                    iconHeight,
                    R.drawable.flow_ic_placeholder,
                    cornerRadius
                )
            }
        }

        holder.setText(R.id.tvName, item.networkData.name)
        // Frame and name text both get the selected state so the layout can style them by it.
        holder.getView<FrameView>(R.id.frame).setSelected(selectedPosition == holder.layoutPosition)
        holder.getView<TextView>(R.id.tvName)
            .setSelected(selectedPosition == holder.layoutPosition)

        val ivFailAgain = holder.getView<ImageView>(R.id.ivFailAgain)
        val loading = holder.getView<LoadingView>(R.id.loading)
        val flLoading: FrameLayout = holder.getView(R.id.flLoading)
        val ivDown = holder.getView<ImageView>(R.id.ivDown)
        // The retry icon is loaded on every bind; the status branch below decides whether it
        // shows.
        ivFailAgain.loadImage(R.drawable.flow_ic_fail_again, cornerRadius)
        // Downloading shows only the loading overlay, failed shows download and retry icons,
        // success hides all three, and none shows only the download icon. Any other status leaves
        // these views as the recycled row had them.
        when (item.downStatue) {
            DownloadStatus.DOWN_ING -> {
                // Rounds the loading view to the same 4dp radius as the icon.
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
        // BaseViewHolder.setVisible switches between VISIBLE and INVISIBLE, so a hidden name still
        // keeps its space.
        holder.setVisible(R.id.tvName, !config.hideName)
        if (config.hideAdjust || none) {
            holder.setGone(R.id.ivAdjust, true)
        } else {
            // Outside the hide and none cases, the adjust icon shows only on the selected
            // position.
            holder.setGone(R.id.ivAdjust, holder.layoutPosition != selectedPosition)
        }
    }
}

/*
 * Binds BaseInfo items to flow_item_baseinfo rows with an optional icon, a name and a selection
 * frame. It keeps one selected position that starts at -1, so nothing is selected at first.
 */
package com.dalrivio.veflow.ui.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.image.loadImage
import com.dalrivio.common.helper.notifyItemsChanged
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.data.BaseInfo
import com.dalrivio.veflow.widget.FrameView
import app.media.MediaUtils

class BaseInfoAdapter<T : BaseInfo>(list: MutableList<T>) :
    BaseQuickAdapter<T, BaseViewHolder>(R.layout.flow_item_baseinfo, list) {
    private val cornerRadius = MediaUtils.dpToPx(4f)
    private var selectedPosition: Int = -1

    override fun convert(holder: BaseViewHolder, item: T) {
        val ivIcon = holder.getView<ImageView>(R.id.ivIcon)
        // Icon source order: a nonzero markCoverId resource wins, a markCover of "0" hides the
        // icon, and any other markCover is passed to loadImage.
        if (item.markCoverId != 0) {
            ivIcon.visibility = View.VISIBLE
            ivIcon.loadImage(
                item.markCoverId,
                R.drawable.flow_ic_placeholder,
                cornerRadius
            )
        } else if (item.markCover == "0") {
            ivIcon.visibility = View.GONE
        } else {
            ivIcon.visibility = View.VISIBLE
            ivIcon.loadImage(
                item.markCover,
                R.drawable.flow_ic_placeholder,
                cornerRadius
            )
        }

        // Selection is compared with layoutPosition, so the frame follows the row index rather
        // than the item itself.
        holder.getView<FrameView>(R.id.frame).setSelected(selectedPosition == holder.layoutPosition)
        holder.setText(R.id.tvName, item.markName)
    }

    /**
     * Does nothing when the value is unchanged; otherwise redraws both the old and the new row.
     */
    fun setSelectedPosition(checked: Int) {
        val old: Int = selectedPosition
        if (old != checked) {
            selectedPosition = checked
            notifyItemsChanged(old, checked)
        }
    }

    fun selectByMarkId(s: String) {
        val old = selectedPosition
        // An unmatched markId gives -1, which clears the selection while still redrawing the
        // previously selected row.
        selectedPosition = data.indexOfFirst { it.markId == s }
        notifyItemsChanged(old, selectedPosition)
    }
}

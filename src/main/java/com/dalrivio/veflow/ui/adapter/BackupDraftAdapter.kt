/*
 * Binds each BackupInfo to a flow_item_backup row. Each row shows a 64dp cover read from cover.jpg
 * in the draft's local folder with 4dp corners, the name, the labelled author, size and update
 * time, a selection checkbox and a backup marker.
 */
package com.dalrivio.veflow.ui.adapter

import android.widget.CheckBox
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.image.loadImage
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.info.BackupInfo
import com.dalrivio.veflow.cache.MediaHelper
import app.media.MediaUtils

class BackupDraftAdapter(list: MutableList<BackupInfo>) : BaseQuickAdapter<BackupInfo, BaseViewHolder>(R.layout.flow_item_backup, list) {
    /**
     * Pixel sizes are computed once per adapter instead of on every bind.
     */
    private val cornerRadius = MediaUtils.dpToPx(4f)
    private val iconWidth = MediaUtils.dpToPx(64f)
    private val iconHeight = MediaUtils.dpToPx(64f)

    override fun convert(holder: BaseViewHolder, item: BackupInfo) {
        holder.getView<ImageView>(R.id.ivIcon).loadImage(
            item.draft.localpath + "/cover.jpg",
            iconWidth,
            iconHeight,
            R.drawable.flow_ic_placeholder,
            cornerRadius
        )
        holder.setText(R.id.tvName, item.draft.name)
        // Each label is joined to its value with a full-width colon.
        holder.setText(R.id.tvAuthor, context.getString(R.string.flow_author) + "：" + item.draft.author)
        holder.setText(R.id.tvSize, context.getString(R.string.flow_size) + "：" + item.size)
        holder.setText(
                R.id.tvUpdateTime,
                context.getString(R.string.flow_update) + "：" + MediaHelper.formatTime(item.draft.updateTime)
        )
        val checkBox = holder.getView<CheckBox>(R.id.cbSelected)
        // The checkbox can be toggled only when the draft's isCancelCloud is true; its checked
        // state mirrors item.isSelected.
        checkBox.isEnabled = item.draft.isCancelCloud
        checkBox.isChecked = item.isSelected
        // The backup icon shows only for drafts that have a cloudId.
        holder.setVisible(R.id.ivBackup, item.draft.cloudId != null)
    }
}

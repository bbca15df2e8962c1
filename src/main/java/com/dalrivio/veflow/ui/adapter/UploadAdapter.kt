/*
 * Lists draft backups with a cover, name, author, size, update time and an upload-state icon. A
 * full bind lays out the row for the item's UploadStatue. refreshItem picks either a full rebind
 * or a payload bind that only rewrites the progress percentage, so uploading rows do not reload
 * their images on every progress update.
 */
package com.dalrivio.veflow.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.image.loadGif
import com.lannovo.image.loadImage
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.info.BackupInfo
import com.dalrivio.veflow.bean.type.UploadStatue
import com.dalrivio.veflow.cache.MediaHelper
import app.media.MediaUtils

class UploadAdapter(upload: MutableList<BackupInfo>) : BaseQuickAdapter<BackupInfo, BaseViewHolder>(R.layout.flow_item_upload, upload) {

    private val cornerRadius = MediaUtils.dpToPx(4F)
    private val thumbWidth = MediaUtils.dpToPx(64F)
    private val thumbHeight = MediaUtils.dpToPx(64F)

    override fun convert(holder: BaseViewHolder, item: BackupInfo) {
        // The cover is loaded from cover.jpg inside the draft's local folder.
        holder.getView<ImageView>(R.id.ivIcon).loadImage(item.draft.localpath + "/cover.jpg", thumbWidth, thumbHeight,
                R.drawable.flow_ic_placeholder, cornerRadius)

        holder.setText(R.id.tvName, item.draft.name)
        holder.setText(R.id.tvAuthor, "${context.getString(R.string.flow_author)}：${item.draft.author}")
        holder.setText(R.id.tvSize, "${context.getString(R.string.flow_size)}：${item.size}")
        holder.setText(R.id.tvUpdateTime, "${context.getString(R.string.flow_update)}：${MediaHelper.formatTime(item.draft.updateTime)}")

        val imageStatue = holder.getView<ImageView>(R.id.ivStatue)
        val tvProgress = holder.getView<TextView>(R.id.tvProgress)
        val tvFailed = holder.getView<TextView>(R.id.tvFailed)

        // Holders are recycled, so these views are reset first and each status branch then shows
        // only what it needs.
        tvProgress.visibility = View.GONE
        tvFailed.visibility = View.GONE
        imageStatue.visibility = View.VISIBLE
        when (item.uploadStatue) {
            UploadStatue.WAIT -> imageStatue.loadGif(R.drawable.flow_ic_draft_upload_cancel)
            UploadStatue.FAIL -> {
                imageStatue.loadGif(R.drawable.flow_ic_draft_upload_fail)
                tvFailed.visibility = View.VISIBLE
                tvFailed.text = item.errorMsg
            }
            UploadStatue.FAIL_AGAIN -> imageStatue.loadGif(R.drawable.flow_ic_draft_upload_again)
            UploadStatue.UPLOAD -> {
                tvProgress.visibility = View.VISIBLE
                // Shows progress as a share of totalSize with one decimal, so 512 of 2048 gives
                // 25.0%. A totalSize of 0 makes the float division print Infinity or NaN.
                tvProgress.text = String.format("%.1f%%", item.progress * 100F / item.totalSize)
                imageStatue.loadImage(R.drawable.common_animated, R.drawable.flow_ic_placeholder, cornerRadius)
            }
            else -> imageStatue.visibility = View.GONE
        }
    }

    /**
     * BaseQuickAdapter calls this overload when a non-empty payload is given, as refreshItem does.
     * It only shows and rewrites the progress text and leaves the icon and the other fields as
     * they were last bound.
     */
    override fun convert(holder: BaseViewHolder, item: BackupInfo, payloads: List<Any>) {
        super.convert(holder, item, payloads)
        val tvProgress = holder.getView<TextView>(R.id.tvProgress)
        tvProgress.visibility = View.VISIBLE
        tvProgress.text = String.format("%.1f%%", item.progress * 100F / item.totalSize)
    }

    fun refreshItem(info: BackupInfo) {
        // Rows are matched by draft id, so info may be a different object from the listed one. If
        // no row matches, nothing is notified.
        val position = data.indexOfFirst { it.draft.id == info.draft.id }
        if (position > -1)
            // Full rebind before any progress or when not uploading, otherwise only the progress text via payload
            if (data[position]?.progress!! < 1L || data[position]?.uploadStatue != UploadStatue.UPLOAD) {
                notifyItemChanged(position)
            } else {
                notifyItemChanged(position, 1)
            }
    }
}

/*
 * Lists saved drafts with a cover read from each draft's folder. A normal mode shows name,
 * relative update time and backup state, and an edit mode shows selection checks instead. The
 * selection is a list of Draft objects that is emptied on every mode change, and each selection
 * change rebinds the whole list.
 */
package com.dalrivio.veflow.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import app.media.MediaUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.image.loadImageCenterCrop
import com.lannovo.image.loadImage
import com.dalrivio.veflow.R
import com.dalrivio.veflow.cache.MediaHelper.formatTime as longToDate
import com.dalrivio.veflow.db.entity.Draft
import java.io.File

class ProjectDraftAdapter(list: MutableList<Draft>, private val useCache: Boolean = true) :
    BaseQuickAdapter<Draft, BaseViewHolder>(R.layout.flow_item_draft, list) {
    /**
     * 是否进入编辑状态
     */
    var isEditMode = false
        /**
         * Setting the mode, even to its current value, drops the selection and rebinds all rows.
         */
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            selectedDrafts.clear()
            notifyDataSetChanged()
        }
    private val selectedDrafts = mutableListOf<Draft>()
    private val cornerRadius = MediaUtils.dpToPx(6f)

    /**
     * Returns the live list itself, so callers see later toggles, and any change they make alters
     * which rows convert marks as chosen.
     */
    fun getSelectedDrafts(): MutableList<Draft> {
        return selectedDrafts
    }

    @SuppressLint("NotifyDataSetChanged")
    fun toggleSelection(draft: Draft) {
        // Membership uses Draft's equals, so toggling an equal but different instance removes the
        // stored one.
        if (selectedDrafts.contains(draft)) {
            selectedDrafts.remove(draft)
        } else {
            selectedDrafts.add(draft)
        }

        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: Draft) {
        // The cover is always the file cover.jpg inside the draft's localpath folder.
        helper.getView<ImageView>(R.id.ivIcon).loadImageCenterCrop(
            File(item.localpath, "cover.jpg").canonicalPath,
            R.drawable.flow_ic_placeholder,
            radius = cornerRadius,
            isLight = useCache
        )

        // setGone with true hides the view. Edit mode therefore hides time, name, more and backup,
        // and shows the choice button.
        helper.setGone(R.id.tvTime, isEditMode)
        helper.setGone(R.id.tvName, isEditMode)
        helper.setGone(R.id.ivMore, isEditMode)
        helper.setGone(R.id.ivBackup, isEditMode)
        helper.setGone(R.id.btnChoice, !isEditMode)
        if (isEditMode) {
            // The check is visible only for drafts currently in selectedDrafts.
            helper.setVisible(R.id.btnChoice, selectedDrafts.contains(item))
        } else {
            helper.setText(R.id.tvTime, formatUpdateTime(context, item.updateTime))
            helper.setText(R.id.tvName, item.name)
            val ivBackup = helper.getView<ImageView>(R.id.ivBackup)
            // A null cloudId hides the backup icon. Otherwise, isCancelCloud picks the upload icon
            // over the success icon.
            if (item.cloudId == null) {
                ivBackup.visibility = View.GONE
            } else {
                ivBackup.visibility = View.VISIBLE
                if (item.isCancelCloud) {
                    ivBackup.loadImage(R.drawable.flow_ic_draft_backup_upload)
                } else {
                    ivBackup.loadImage(R.drawable.flow_ic_draft_success)
                }
            }

        }
    }

    private fun formatUpdateTime(context: Context, time: Long): String {
        val diff = System.currentTimeMillis() - time
        when {
            // 5e3 * 60 * 60 is 18,000,000 ms, which is five hours. Anything older, or a time of 0,
            // shows the formatted date instead of a relative time.
            diff > 5e3 * 60 * 60 || time == 0L -> {
                return context.getString(
                    R.string.flow_update_time,
                    longToDate(time)
                )
            }
        }
        val seconds = diff / 1000
        val minutes = seconds / 60
        // minutes within the current hour
        val minutesOfHour = (minutes % 60).toInt()
        // A diff of 9,000,000 ms (2.5 h) gives seconds 9000, minutes 150, minutesOfHour 30 and
        // hours 2, so the hour string gets 2.
        val hours = (minutes / 60).toInt()

        return when {
            hours > 0 -> context.getString(R.string.flow_update_time_hour, hours)
            // A diff of 90,000 ms gives minutesOfHour 1, so flow_update_time_seconds gets a minute
            // count of 1. A diff under 60 s, or a negative diff from a future time, falls through
            // to the now string.
            minutesOfHour >= 1 -> context.getString(R.string.flow_update_time_seconds, minutesOfHour)
            else -> context.getString(R.string.flow_update_time_now)
        }
    }
}

/*
 * Shows a template's replaceable media slots and fills or clears them. convert draws each
 * RReplaceMedia either as empty (mask plus its cover image) or as filled (the chosen media plus a
 * delete icon), along with its lock icon, replace-type label and a number counted from 1.
 * placeMedia writes into the same data list that convert reads, and getMediaCount counts the slots
 * it has filled.
 */
package com.lannovo.album.uisdk.ui.adapter

import android.annotation.SuppressLint
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.album.R
import com.lannovo.bean.template.LockingType
import com.lannovo.bean.template.RReplaceMedia
import com.lannovo.bean.template.ReplaceType
import com.lannovo.image.loadImage
import com.alvaza.models.MediaType
import com.alvaza.models.PEImageObject
import com.dalrivio.common.helper.notifyItemsChanged

class MediaCheckedTemplateAdapter(list: MutableList<RReplaceMedia>) :
    BaseQuickAdapter<RReplaceMedia, BaseViewHolder>(
        R.layout.album_item_media_checked_template, list
    ) {
    /**
     * Empty and filled slots toggle the same four views in opposite ways, so a recycled holder
     * always ends up with one consistent set visible.
     */
    override fun convert(holder: BaseViewHolder, item: RReplaceMedia) {
        val mediaObject = item.mediaObject
        if (null == mediaObject) {
            holder.setVisible(R.id.mask, true)
            holder.setVisible(R.id.iv_path, true)
            holder.setVisible(R.id.iv_cover, false)
            holder.setVisible(R.id.iv_delete, false)
            holder.getView<ImageView>(R.id.iv_path).loadImage(
                item.cover
            )
        } else {
            holder.setVisible(R.id.mask, false)
            holder.setVisible(R.id.iv_path, false)
            holder.setVisible(R.id.iv_cover, true)
            holder.setVisible(R.id.iv_delete, true)
            holder.getView<ImageView>(R.id.iv_cover).loadImage(
                mediaObject.mediaPath
            )
        }
        if (null != item.lockingType) {
            when (item.lockingType) {
                LockingType.LockingImage -> {
                    holder.setVisible(R.id.iv_type, true)
                    holder.getView<ImageView>(R.id.iv_type).loadImage(
                        R.drawable.edit_item_image
                    )
                }
                LockingType.LockingVideo -> {
                    holder.setVisible(R.id.iv_type, true)
                    holder.getView<ImageView>(R.id.iv_type).loadImage(
                        R.drawable.edit_item_video
                    )
                }
                else -> {
                    holder.setVisible(R.id.iv_type, false)
                }
            }
        } else {
            holder.setVisible(R.id.iv_type, false)
        }
        // The label is cleared instead of left alone, so a recycled row never keeps another slot's
        // text.
        if (null == item.mediaType) {
            holder.setText(R.id.tv_type, null)
        } else {
            when (item.mediaType) {
                ReplaceType.TypeBG -> {
                    holder.setText(
                        R.id.tv_type, context.getString(
                            R.string.album_edit_menu_bg
                        )
                    )
                }
                ReplaceType.TypePip -> {
                    holder.setText(
                        R.id.tv_type, context.getString(
                            R.string.album_edit_menu_pip
                        )
                    )
                }
                ReplaceType.TypeWater -> {
                    holder.setText(
                        R.id.tv_type, context.getString(
                            R.string.album_edit_menu_watermark
                        )
                    )
                }
                else -> {
                    holder.setText(R.id.tv_type, null)
                }
            }
        }
        holder.setText(R.id.tv_position, (holder.layoutPosition + 1).toString())
        // A negative group hides the origin view; a group of zero or above keeps it visible.
        holder.setGone(R.id.origin, item.group < 0)
    }

    fun getMediaCount(): Int {
        return data.count {
            null != it.mediaObject
        }
    }

    /**
     * With position >= 0, the media argument is ignored, that slot (which must be a valid index)
     * is emptied, and -1 is returned. Otherwise the media goes into the first empty slot whose
     * lock is LockingNone or matches the media's kind, and into every later empty slot in the same
     * positive group. The result is the last slot index touched, or -1 when the media is null or
     * no slot fits.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun placeMedia(mediaObject: PEImageObject?,position : Int = -1): Int {
        var index = -1
        var group = false
        if(position >= 0){
            data[position].mediaObject = null
            notifyItemsChanged(position)
        }else if (mediaObject != null) {
            // Any media type other than MEDIA_IMAGE_TYPE is handled as a video.
            val mediaLocking: LockingType =
                if (mediaObject.mediaType == MediaType.MEDIA_IMAGE_TYPE)
                    LockingType.LockingImage
                else
                    LockingType.LockingVideo
            data.forEachIndexed { i, slot ->
                if (null == slot.mediaObject) {
                    if (slot.lockingType == LockingType.LockingNone || slot.lockingType == mediaLocking) {
                        // For a video, no slot is assigned here; the loop only records the index
                        // and then stops at the first compatible slot.
                        if (mediaLocking != LockingType.LockingVideo) {
                            slot.mediaObject = mediaObject
                            group = true
                        }
                        index = i
                        // Example: slots 0 and 3 are empty in group 2 and slot 1 is filled; an
                        // image lands in both 0 and 3, and index ends as 3. Group 0 or below means
                        // the slot stands alone.
                        if (slot.group > 0) {
                            for (other in i + 1 until data.size) {
                                if (data[other].mediaObject == null
                                    && data[other].group == slot.group
                                ) {
                                    if (mediaLocking != LockingType.LockingVideo) {
                                        data[other].mediaObject = mediaObject
                                        group = true
                                    }
                                    // 跳过分组
                                    index = other
                                }
                            }
                        }
                        // Because forEachIndexed is inline, this returns from placeMedia itself,
                        // so only the first fitting slot and its group mates are filled. The whole
                        // list is redrawn because several rows may have changed.
                        if (group || mediaLocking == LockingType.LockingVideo) {
                            notifyDataSetChanged()
                            return index
                        }
                    } else {
                        group = true
                    }
                }
            }
        }
        return index
    }
}

/*
 * Binds album grid cells of three kinds (word, image and video), each registered in init with its
 * own layout under its MediaType2 value. convert dispatches on the holder's view type to one
 * binder per kind and then applies the shared mask flag to every cell. The editMode flag given at
 * construction decides whether image and video cells show their edit icon. setItemListener routes
 * edit-icon taps and whole-cell taps to an AlbumItemCallback. showSelectedNumber briefly pops a
 * number badge over a cell that is on screen, and HideOnEndListener hides the badge again when the
 * animation ends.
 */
package com.lannovo.album.uisdk.ui.adapter

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.album.R
import com.lannovo.album.api.bean.MediaType2
import com.lannovo.album.callback.AlbumItemCallback
import com.lannovo.album.uisdk.bean.AlbumItem
import com.lannovo.api.ChangeLanguageHelper
import com.lannovo.image.loadImage
import com.lannovo.image.loadImageCenterCrop
import com.lannovo.image.loadWebpImage
import com.lannovo.image.loadGif
import app.media.DurationFormatter
import app.media.MediaUriResolver
import app.media.MediaUtils

class AlbumAdapter(
    private val editMode: Boolean, list: MutableList<AlbumItem>?
) : BaseMultiItemQuickAdapter<AlbumItem, BaseViewHolder>(list) {
    /**
     * Pixel size computed once from 80dp, passed only to the WebP loader as the decode target.
     */
    private val thumbWidth = MediaUtils.dpToPx(80f)
    private val thumbHeight = MediaUtils.dpToPx(80f)

    /**
     * Only read in convert, and nothing here sets it to false, so every bound cell gets its mask
     * enabled.
     */
    private var maskEnabled = true

    /**
     * These three values must match the item type each AlbumItem reports, because convert and the
     * click listener switch on the same values.
     */
    init {
        addItemType(MediaType2.TYPE_WORD.value, R.layout.album_item_album_word)
        addItemType(MediaType2.TYPE_IMAGE.value, R.layout.album_item_album_image)
        addItemType(MediaType2.TYPE_VIDEO.value, R.layout.album_item_album_video)
    }

    /**
     * Picks a loader by a substring test on the path, not a strict extension match, so "/a/b.gif"
     * goes to loadGif. The resolved path is used only for that test, and every loader receives
     * rawPath.
     */
    private fun bindImageItem(holder: BaseViewHolder, item: AlbumItem) {
        val rawPath = item.media?.dataPath
        if (rawPath != null) {
            // Resolve content uris to a local path so the file extension can be checked
            val pathForExt = if (MediaUriResolver.isUri(rawPath)) {
                MediaUriResolver.toLocalPath(context, rawPath)
            } else {
                rawPath
            }
            // If a uri cannot be resolved (null), or there is no path at all, the cell falls back
            // to center crop with the raw value as is.
            if (pathForExt != null) {
                when {
                    pathForExt.contains("webp") -> {
                        holder.getView<ImageView>(R.id.ivIcon).loadWebpImage(
                            rawPath,
                            thumbWidth,
                            thumbHeight,
                            R.drawable.pecom_ic_default
                        )
                    }
                    // WebP is tested first, so a path containing both "webp" and "gif" is loaded
                    // as WebP.
                    pathForExt.contains("gif") -> {
                        holder.getView<ImageView>(R.id.ivIcon).loadGif(rawPath, true, R.drawable.pecom_ic_default)
                    }
                    else -> {
                        holder.getView<ImageView>(R.id.ivIcon).loadImageCenterCrop(rawPath, R.drawable.pecom_ic_default)
                    }
                }
            } else {
                holder.getView<ImageView>(R.id.ivIcon).loadImageCenterCrop(rawPath, R.drawable.pecom_ic_default)
            }
        } else {
            holder.getView<ImageView>(R.id.ivIcon).loadImageCenterCrop(rawPath, R.drawable.pecom_ic_default)
        }
        holder.setVisible(R.id.ivEdit, editMode)
    }

    /**
     * Loads the thumbnail from dataPath and fills tvDuration by formatting item.duration through
     * DurationFormatter.
     */
    private fun bindVideoItem(holder: BaseViewHolder, item: AlbumItem) {
        val ivImage = holder.getView<ImageView>(R.id.ivIcon)
        ivImage.loadImageCenterCrop(
            item.media?.dataPath,
            R.drawable.pecom_ic_default
        )
        holder.setText(
            R.id.tvDuration,
            DurationFormatter.format(item.duration)
        )
        holder.setVisible(R.id.ivEdit, editMode)
    }

    /**
     * Ignores the item and shows the Chinese or the English word artwork, depending on
     * ChangeLanguageHelper.isZh.
     */
    private fun bindWordItem(holder: BaseViewHolder) {
        if (ChangeLanguageHelper.isZh(context)) {
            holder.getView<ImageView>(R.id.ivWord).loadImage(R.drawable.album_ic_word_broad)
        } else {
            holder.getView<ImageView>(R.id.ivWord).loadImage(R.drawable.album_ic_word_broad_en)
        }
    }

    /**
     * A view type outside the three registered values is not bound, but it still gets the mask
     * flag below.
     */
    override fun convert(holder: BaseViewHolder, item: AlbumItem) {
        when (holder.itemViewType) {
            MediaType2.TYPE_WORD.value -> {
                bindWordItem(holder)
            }
            MediaType2.TYPE_IMAGE.value -> {
                bindImageItem(holder, item)
            }
            MediaType2.TYPE_VIDEO.value -> {
                bindVideoItem(holder, item)
            }
        }
        holder.setEnabled(R.id.mask, maskEnabled)
    }

    /**
     * Registers ivEdit as a child-click view and sets both click listeners, so a tap on the edit
     * icon is handled apart from a tap on the cell.
     */
    fun setItemListener(listener: AlbumItemCallback) {
        addChildClickViewIds(R.id.ivEdit)
        setOnItemChildClickListener { _, _, position ->
            listener.onItemClicked(data[position])
        }
        // A word cell only signals onDataChanged, while image and video cells pass their position
        // and item.
        setOnItemClickListener { adapter, _, position ->
            when (adapter.getItemViewType(position)) {
                MediaType2.TYPE_WORD.value -> {
                    listener.onDataChanged()
                }
                MediaType2.TYPE_IMAGE.value -> {
                    listener.onItemChanged(position, data[position])
                }
                MediaType2.TYPE_VIDEO.value -> {
                    listener.onItemChanged(position, data[position])
                }
            }
        }
    }

    /**
     * Returns without effect when either view for the position is not currently laid out.
     * Otherwise it sets the number, shows rlNum and plays the show animation on tvNum.
     */
    fun showSelectedNumber(position: Int, num: Int) {
        val llNumber = getViewByPosition(position, R.id.rlNum) ?: return
        val tvNumber = (getViewByPosition(position, R.id.tvNum) ?: return) as TextView
        tvNumber.text = num.toString()
        llNumber.visibility = View.VISIBLE
        val showAnim = AnimationUtils.loadAnimation(
            context,
            R.anim.album_center_show
        )
        // The animation runs on tvNum, but the listener hides the rlNum container, so the whole
        // badge disappears when it ends.
        showAnim.setAnimationListener(HideOnEndListener(llNumber))
        tvNumber.startAnimation(showAnim)
    }

    /**
     * 设置放大动画结束后，隐藏view
     */
    class HideOnEndListener(private val view: View) : Animation.AnimationListener {

        override fun onAnimationStart(animation: Animation) {}

        /**
         * GONE removes the badge from layout until showSelectedNumber makes it visible again.
         */
        override fun onAnimationEnd(animation: Animation) {
            view.visibility = View.GONE
        }

        override fun onAnimationRepeat(animation: Animation) {}
    }
}

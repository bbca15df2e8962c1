/*
 * Shared base for category lists that tracks one selected position, starting at defaultPosition,
 * and redraws only the rows whose selection or data changed. Subclasses supply the layout id and
 * convert, and read selectedPosition to draw the highlight.
 */
package com.dalrivio.veflow.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalrivio.common.helper.notifyItemsChanged
import com.dalrivio.veflow.bean.data.CategoryInfo
import app.media.MediaUtils
import kotlin.math.max

abstract class BaseCategoryAdapter(
    id: Int,
    list: MutableList<CategoryInfo>,
    private val defaultPosition: Int = 0
) : BaseQuickAdapter<CategoryInfo, BaseViewHolder>(
    id,
    list
) {
    protected val cornerRadius = MediaUtils.dpToPx(4f)
    /**
     * Setting the same value does nothing; otherwise both rows are redrawn, e.g. 2 to 5 refreshes
     * rows 2 and 5.
     */
    var selectedPosition: Int = defaultPosition
        set(position) {
            val old: Int = field
            if (old != position) {
                field = position
                notifyItemsChanged(old, position)
            }
        }

    val selectedItem: CategoryInfo?
        get() {
            val selected = selectedPosition
            // Returns null for a negative position such as -1 or for any index at or past
            // data.size.
            return if ((selected >= 0) && selected < data.size) {
                data[selected]
            } else null
        }


    fun refreshItem(info: CategoryInfo) {
        // Matches by networkData.id; with no match indexOfFirst gives -1, which is passed on
        // unchanged.
        val index = data.indexOfFirst { it.networkData.id == info.networkData.id }
        notifyItemsChanged(index)
    }


    fun refreshItemByKey(key: String) {
        val index = data.indexOfFirst {
            // The key is rebuilt from each item's id and file, so the caller must build it with
            // MediaUtils.makeCacheKey from the same pair.
            MediaUtils.makeCacheKey(it.networkData.id, it.networkData.file) == key
        }
        notifyItemsChanged(index)
    }

    /**
     * Resets the selection to the default position, then selects the item with [id]
     * (never below the default position).
     */
    fun selectById(id: String?) {
        val old = selectedPosition
        selectedPosition = defaultPosition
        id?.apply {
            val index = data.indexOfFirst { it.networkData.id == id }
            // max keeps the result at or above defaultPosition, so an unknown id (index -1) with
            // default 0 selects position 0.
            selectedPosition = max(defaultPosition, index)
        }
        notifyItemsChanged(old, selectedPosition)
    }


}

/*
 * Shows draft images as a list of covers with a picker mode for multi-select. Every tap goes
 * through the one click listener. Outside picker mode, the tap is passed on by position. Inside
 * it, the tap toggles the item in selectedItems, redraws that row and reports whether every item
 * is now selected. convert draws each row's check icon from selectedItems, so each selection
 * change is followed by a notify call, and mode and select-all changes redraw all rows.
 */
package com.rensavex.psimage.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.api.IVirtualImageInfo
import com.rensavex.psimage.R

class DraftsAdapter(listener: ItemSelectListener) :
    BaseQuickAdapter<IVirtualImageInfo, BaseViewHolder>(R.layout.item_drafts) {

    private var pickerMode = false

    interface ItemSelectListener {
        fun onItemClicked(position: Int)
        fun onSelectionChanged(isSelectAll: Boolean)
    }

    /**
     * Held by item rather than position, and membership is tested with the item's equality, so a
     * selection stays with its item.
     */
    private val selectedItems = ArrayList<IVirtualImageInfo>()

    init {
        setOnItemClickListener { adapter, view, position ->
            if (pickerMode) {
                val item: IVirtualImageInfo = getItem(position)
                if (selectedItems.contains(item)) {
                    selectedItems.remove(item)
                } else {
                    selectedItems.add(item)
                }
                notifyItemChanged(position)
                listener.onSelectionChanged(getSelectedCount() == getTotalCount())
            } else {
                listener.onItemClicked(position)
            }
        }
    }

    /**
     * Empties the selection without telling the listener; with false, the rows keep showing their
     * old check icons until they are next bound.
     */
    fun clearSelection(needRefresh: Boolean) {
        selectedItems.clear()
        if (needRefresh) {
            notifyItemRangeChanged(0, getItemCount())
        }
    }

    override fun convert(holder: BaseViewHolder, item: IVirtualImageInfo) {
        Glide.with(context).load(item.cover).into(holder.getView<ImageView>(R.id.qiv2_item));
        holder.setVisible(R.id.iv_item, pickerMode)
        holder.setImageResource(
            R.id.iv_item,
            if (selectedItems.contains(item)) R.mipmap.ic_drafts_picker_true else R.mipmap.ic_drafts_picker_false
        )
    }

    fun getTotalCount():Int{
        return getDefItemCount()
    }

    /**
     * Selects everything unless everything is already selected, in which case it clears; with an
     * empty list 0 equals 0, so it clears and returns true.
     */
    fun toggleSelectAll(): Boolean {
        if (getSelectedCount() != getTotalCount()) {
            selectedItems.clear()
            selectedItems.addAll(data);
        } else {
            selectedItems.clear()
        }
        notifyItemRangeChanged(0, getItemCount())
        return getSelectedCount() == getTotalCount()
    }

    /**
     * Returns the live list itself, so changing it changes what convert draws.
     */
    fun getSelectedItems(): ArrayList<IVirtualImageInfo> {
        return selectedItems
    }

    fun getSelectedCount(): Int {
        return selectedItems.size
    }

    /**
     * Switching modes always drops the selection, while a call with the current mode returns early
     * and keeps it.
     */
    fun setPickerMode(isPicker: Boolean) {
        if (this.pickerMode === isPicker) {
            return
        }
        selectedItems.clear()
        this.pickerMode = isPicker
        notifyItemRangeChanged(0, getItemCount())
    }
}

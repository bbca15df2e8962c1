/*
 * Lists saved records as thumbnails with their time and source, and runs an optional multi-select
 * mode. Outside that mode a tap goes to Listener.onItemClick. Inside it, a tap toggles the record
 * in pickerData, redraws that row and reports whether every record is now selected. updatePicker
 * switches the mode and empties the selection, while pickerAll and clearPicker change the
 * selection in bulk, redrawing rows so convert repaints the check marks.
 */
package com.rensavex.psimage.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rensavex.psimage.R
import com.rensavex.psimage.loginAndVip.model.SaveRecord
import com.rensavex.psimage.util.ThisUtils
import com.rensavex.psimage.util.click.NoFastClickUtils

class RecordAlAdapter(private val listener: Listener) : BaseQuickAdapter<SaveRecord, BaseViewHolder>(R.layout.item_record) {

    private var isPicker = false
    //选中的数据
    private val pickerData = ArrayList<SaveRecord>()

    interface Listener {
        /**
         * item的点击事件
         * @param position item position
         */
        fun onItemClick(position: Int)

        /**
         * 更新选择,若全部选中则返回true全选
         */
        fun updatePicker(isAllPicker: Boolean)
    }

    init {
        setOnItemClickListener { adapter, view, position ->
            if (NoFastClickUtils.isFastClick()) return@setOnItemClickListener
            if (isPicker) {
                val item = getItem(position)
                if (pickerData.contains(item)) {
                    pickerData.remove(item)
                } else {
                    pickerData.add(item)
                }
                notifyItemChanged(position)
                listener.updatePicker(pickerSize() == dataSize())
            } else {
                listener.onItemClick(position)
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: SaveRecord) {

        Glide.with(context).load(item.picPath).into(holder.getView<ImageView>(R.id.qiv2_item))

        holder.setText(R.id.tv_time, "时间:" + ThisUtils.stampSimpleDateDate(item.saveTime))
        holder.setText(R.id.tv_type, "来源:" + item.saveTitle)

        holder.setVisible(R.id.iv_item, isPicker)
        holder.setImageResource(R.id.iv_item, if (pickerData.contains(item)) R.mipmap.item_select_choice else R.mipmap.item_select_no_choice)

    }

    /**
     * 获取数据的大小
     */
    fun dataSize() = getDefItemCount()

    /**
     * 更新是否是选择状态
     */
    fun updatePicker(isPicker: Boolean) {
        // An unchanged mode returns early, so calling this again does not wipe the current
        // selection.
        if (this.isPicker == isPicker) {
            return
        }
        pickerData.clear()
        this.isPicker = isPicker
        notifyItemRangeChanged(0, itemCount)
    }

    /**
     * 全选或全不选
     */
    fun pickerAll(): Boolean {
        // Example: with 5 records and 3 picked, all 5 are selected and it returns true. With all 5
        // picked, it clears them and returns false. With no records, 0 equals 0, so it takes the
        // clear branch yet still returns true.
        if (pickerSize() != dataSize()) {
            //全选
            pickerData.clear()
            pickerData.addAll(data)
        } else {
            //全不选
            pickerData.clear()
        }
        notifyItemRangeChanged(0, itemCount)
        return pickerSize() == dataSize()
    }

    fun pickerSize() = pickerData.size

    //获取所有的选中数据
    fun pickerData() = pickerData

    /**
     * 清除所有的选中数据以及ui
     */
    fun clearPicker(needRefresh: Boolean = false) {
        pickerData.clear()
        // Without a refresh the list still shows the old check marks until the rows are bound
        // again.
        if (needRefresh) {
            notifyItemRangeChanged(0, itemCount)
        }
    }

}

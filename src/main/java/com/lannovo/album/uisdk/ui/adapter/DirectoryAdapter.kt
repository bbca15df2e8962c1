/*
 * Lists album folders with cover, name and size, and marks one row as selected by comparing each
 * row's layout position with selectedIndex. selectByName moves the mark and redraws the old and
 * the new row.
 */
package com.lannovo.album.uisdk.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.album.R
import com.lannovo.album.uisdk.bean.DirectoryInfo
import com.lannovo.image.loadImageCenterCrop
import com.dalrivio.common.helper.notifyItemsChanged
import kotlin.math.max

/**
 * DirectoryAdapter: 相册文件夹列表适配器
 */

class DirectoryAdapter(directoryList: MutableList<DirectoryInfo>)
    : BaseQuickAdapter<DirectoryInfo, BaseViewHolder>(R.layout.album_item_directory, directoryList) {
    /**
     * Starts on the first row.
     */
    private var selectedIndex = 0
    /**
     * The same list reference is handed to the base adapter, so name lookups see the rows being
     * shown.
     */
    private val directories = directoryList

    override fun convert(holder: BaseViewHolder, item: DirectoryInfo) {
        //相册图片
        holder.getView<ImageView>(R.id.ivIcon).loadImageCenterCrop(
            item.image?.dataPath,
            R.drawable.pecom_ic_default
        )
        //相册名称
        holder.setText(R.id.tvName, item.name)
        //相册图片数量
        holder.setText(R.id.tvSize, item.size)
        //选中标志
        holder.setVisible(R.id.ivSelected, selectedIndex == holder.layoutPosition)
    }

    fun selectByName(name: String?) {
        val oldIndex = selectedIndex
        // For duplicate names the last match wins. With no match, indexOfLast gives -1 and max
        // clamps it to 0, so an unknown name selects the first row.
        val index = directories.indexOfLast { name == it.name }
        selectedIndex = max(index, 0)
        //刷新图片
        notifyItemsChanged(oldIndex, selectedIndex)
    }
}

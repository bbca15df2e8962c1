/*
 * Binds voice-effect options to named tiles, with one selected index held in position.
 * selectByTypeId moves the selection and rebinds the old and new rows, and convert marks the frame
 * selected only on the row at that index.
 */
package com.dalrivio.veflow.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalrivio.common.helper.notifyItemsChanged
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.info.MusicEffectInfo
import com.dalrivio.veflow.widget.FrameView

class VoiceChangerAdapter(list: MutableList<MusicEffectInfo>) : BaseQuickAdapter<MusicEffectInfo, BaseViewHolder>(R.layout.flow_item_voice_changer, list) {

    private var position = 0

    override fun convert(holder: BaseViewHolder, item: MusicEffectInfo) {
        holder.getView<FrameView>(R.id.frame).isSelected = position == holder.layoutPosition
        holder.setText(R.id.tvName, item.text)
    }

    fun getPosition(): Int {
        return position
    }

    fun selectByTypeId(typeId: Int) {
        val old = this.position
        // A typeId that is not in the list falls back to row 0.
        this.position = Math.max(0, data.indexOfFirst { it.typeId == typeId })
        notifyItemsChanged(old, this.position)
    }
}

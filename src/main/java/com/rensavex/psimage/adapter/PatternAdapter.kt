package com.rensavex.psimage.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rensavex.psimage.R
import com.rensavex.psimage.entity.SynthesisModel

/** The background's film styles (colour matrices) of the synthesis screen, the original first and checked. */
class PatternAdapter : BaseCheckPositionAdapter<SynthesisModel, BaseViewHolder>(R.layout.item_synthesis_style) {

    init {
        setList(listOf(
            SynthesisModel("原图", floatArrayOf(1f, 0f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 0f, 1f, 0f)),
            SynthesisModel("黑白", floatArrayOf(0.299f, 0.587f, 0.114f, 0f, 0f, 0.299f, 0.587f, 0.114f, 0f, 0f,
                0.299f, 0.587f, 0.114f, 0f, 0f, 0f, 0f, 0f, 1f, 0f)),
            SynthesisModel("负片", floatArrayOf(-1f, 0f, 0f, 0f, 255f, 0f, -1f, 0f, 0f, 255f, 0f, 0f, -1f, 0f, 255f, 0f, 0f, 0f, 1f, 0f)),
            SynthesisModel("怀旧", floatArrayOf(0.393f, 0.769f, 0.189f, 0f, 0f, 0.349f, 0.686f, 0.168f, 0f, 0f,
                0.272f, 0.534f, 0.131f, 0f, 0f, 0f, 0f, 0f, 1f, 0f))
        ))
        checkedPosition = 0
    }

    val checkPosition: Int
        get() = checkedPosition

    val checkData: SynthesisModel
        get() = getItem(checkedPosition)

    /** Checks the tapped style; false when it is checked already. */
    fun updateCheck(position: Int): Boolean = setCheckedPosition(position)

    override fun convert(holder: BaseViewHolder, item: SynthesisModel) {
        holder.setText(R.id.tv_style_name, item.patternName)
        holder.itemView.isSelected = checkedPosition == getItemPosition(item)
    }
}

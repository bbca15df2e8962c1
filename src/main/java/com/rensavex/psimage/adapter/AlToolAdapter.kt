/*
 * Shows the fixed list from AlToolModel.loadData() with two row types. Type 0 rows use the header
 * layout and convert leaves them unbound. Type 1 rows only get their item's button image.
 */
package com.rensavex.psimage.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rensavex.psimage.R
import com.rensavex.psimage.entity.AlToolModel

class AlToolAdapter : BaseMultiItemQuickAdapter<AlToolModel, BaseViewHolder>(AlToolModel.loadData()) {

    init {
        addItemType(0, R.layout.item_al_head)
        addItemType(1, R.layout.item_al_fun)
    }

    override fun convert(holder: BaseViewHolder, item: AlToolModel) {
        when (item.itemType) {
            1 -> {
                holder.setImageResource(R.id.iv_item, item.btnRes)
            }
        }
    }

}

/*
 * Shows template category tabs. Each name is trimmed, and the tab at checkedPosition gets the
 * selected background while the others get the normal one.
 */
package com.rensavex.psimage.adapter

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.bean.SortBean
import com.rensavex.psimage.R

class TemplateTypeAdapter :
    BaseCheckPositionAdapter<SortBean, BaseViewHolder>(R.layout.item_template_type) {

    init {
        // The first tab starts out selected.
        checkedPosition = 0
    }

    override fun convert(holder: BaseViewHolder, item: SortBean) {
        val tv = holder.getView<TextView>(R.id.tv_item)
        tv.text = item.name.trim()

        // Both backgrounds are set on every bind because recycled views would otherwise keep the
        // previous one.
        tv.setBackgroundResource(
            if (checkedPosition == getItemPosition(item))
                R.mipmap.ic_template_type_sel
            else
                R.mipmap.ic_template_type_nor
        )

    }
}

/*
 * Binds one permission row, showing either the cover image or a one-letter title badge, plus the
 * full title and memo.
 */
package com.dalrivio.common.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.R
import com.lannovo.image.loadImage
import com.dalrivio.common.bean.Permission

class PermissionAdapter(list: MutableList<Permission>)
    : BaseQuickAdapter<Permission, BaseViewHolder>(R.layout.common_item_permission, list) {

    override fun convert(holder: BaseViewHolder, item: Permission) {
        // Both branches set the visibility of the icon and the badge, so a recycled row keeps
        // nothing from its previous item.
        item.run {
            if (cover != null) {
                holder.setGone(R.id.ivIcon, false)
                holder.setGone(R.id.tvTitle, true)
                holder.getView<ImageView>(R.id.ivIcon).loadImage(cover)
            } else {
                holder.setGone(R.id.ivIcon, true)
                holder.setGone(R.id.tvTitle, false)
                if (title.isNotEmpty()) {
                    // The badge is the title's first character, for example "Camera" gives "C"; an
                    // empty title leaves the badge blank instead of calling substring on it.
                    holder.setText(R.id.tvTitle, title.substring(0, 1))
                } else {
                    holder.setText(R.id.tvTitle, "")
                }
            }
            holder.setText(R.id.tvPermission, title)
            holder.setText(R.id.tvMemo, memo)
        }
    }
}

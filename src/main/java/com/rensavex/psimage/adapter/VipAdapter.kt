/*
 * Binds membership products into cards on login_item_vip. A card is drawn selected when its
 * position matches baseCheckPosition, and mThree makes both card containers full width. Products
 * whose productKey is "7" show a count of uses and a gray badge saying membership benefits are not
 * included. Every other product shows its original price struck through and may show a red badge
 * with the bonus AI drawing count.
 */
package com.rensavex.psimage.adapter

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rensavex.psimage.R
import com.rensavex.psimage.loginAndVip.model.VipGoodsModel
import com.rensavex.psimage.util.FuncSwitchUtils

class VipAdapter(private val mThree: Boolean = true) : BaseCheckPositionAdapter<VipGoodsModel, BaseViewHolder>(R.layout.login_item_vip) {

    override fun convert(holder: BaseViewHolder, item: VipGoodsModel) {
        val ll = holder.getView<LinearLayout>(R.id.ll_vip_card)
        // Selection is worked out again from the position on every bind, so the highlight only
        // moves once the affected rows are bound again.
        ll.isSelected = getItemPosition(item) == baseCheckPosition
        if (mThree) {
            //限制三个
            val flVipCard = holder.getView<FrameLayout>(R.id.fl_vip_card)
            //修改布局参数
            val flLayoutParams = flVipCard.layoutParams
            flLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            flVipCard.layoutParams = flLayoutParams
            //修改布局参数
            val llLayoutParams = ll.layoutParams
            llLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            ll.layoutParams = llLayoutParams
        }
        //角标
        val tvCourierPrice = holder.getViewOrNull<TextView>(R.id.tv_vip_superscript)
        // The superscript view may be absent from the layout, in which case it is skipped; a null
        // or empty paperWork hides the badge.
        if (tvCourierPrice != null) {
            if (item.paperWork.isNullOrEmpty()) {
                tvCourierPrice.visibility = View.GONE
            } else {
                tvCourierPrice.visibility = View.VISIBLE
                tvCourierPrice.text = item.paperWork
            }
        }
        holder.setText(R.id.tv_vip_name, item.name)
        holder.setText(R.id.tv_vip_price, item.productPrice)
        if (TextUtils.equals(item.productKey, "7")) {
            holder.setText(R.id.tvVipCount, "${item.accNum}次")
            holder.setGone(R.id.tvVipCount, false)
            holder.setGone(R.id.tv_vip_price_original, true)
            holder.setBackgroundResource(R.id.tvSendCount, R.drawable.shape_gray_bottom_solid8)
            holder.setVisible(R.id.tvSendCount, true)
            holder.setText(R.id.tvSendCount, "不含会员权益")
        } else {
            holder.setGone(R.id.tvVipCount, true)
            holder.setGone(R.id.tv_vip_price_original, false)
            val tvVipPriceOri = holder.getViewOrNull<TextView>(R.id.tv_vip_price_original)
            if (tvVipPriceOri != null) {
                if (item.productOriginalPrice.isNullOrEmpty()) {
                    tvVipPriceOri.visibility = View.GONE
                } else {
                    tvVipPriceOri.visibility = View.VISIBLE
                    tvVipPriceOri.paint.isStrikeThruText = true
                    // The original price gets a yen sign in front, so "68" is shown as ¥68 with a
                    // line through it.
                    tvVipPriceOri.text = "\u00A5" + item.productOriginalPrice
                }
            }
            holder.setBackgroundResource(R.id.tvSendCount, R.drawable.shape_red_bottom_solid8)
            // The bonus badge also depends on FuncSwitchUtils.getAiSwitchSet(), so it stays hidden
            // while that switch is off.
            if (!TextUtils.isEmpty(item.accNum) && !TextUtils.equals("0", item.accName) && FuncSwitchUtils.getAiSwitchSet()) {
                holder.setVisible(R.id.tvSendCount, true)
                holder.setText(R.id.tvSendCount, "A作图赠送${item.accNum}次")
            } else {
                // setVisible(false) keeps the badge's space in the layout instead of removing it.
                holder.setVisible(R.id.tvSendCount, false)
            }
        }
    }
}

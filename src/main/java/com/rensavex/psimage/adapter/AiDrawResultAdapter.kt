/*
 * Binds each AI drawing result to one row of item_ai_draw_result, showing its task number, its
 * description and its expiry time, each after a fixed Chinese label; the expiry time is formatted
 * by DateUtils.formatYmdHms.
 */
package com.rensavex.psimage.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rensavex.psimage.R
import com.rensavex.psimage.entity.AIDrawResultModel
import com.rensavex.psimage.util.DateUtils

class AiDrawResultAdapter() : BaseQuickAdapter<AIDrawResultModel, BaseViewHolder>(R.layout.item_ai_draw_result) {

    override fun convert(holder: BaseViewHolder, item: AIDrawResultModel) {
        holder.setText(R.id.tvTaskId, "AI作图编号：${item.taskId}")
        holder.setText(R.id.tvAIDesc, "作图描述：${item.taskDesc}")
        holder.setText(R.id.tvAIExpireTime, "图片失效时间：${DateUtils.formatYmdHms(item.taskExpireTime)}")
    }

}

/*
 * Extension helpers that wire a RecyclerView to its adapter and layout manager with fixed size and
 * no change animations, plus a batch item-refresh helper for BaseQuickAdapter. Both init functions
 * set the layout manager before the adapter.
 */
package com.dalrivio.common.helper

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

fun <VH : RecyclerView.ViewHolder> RecyclerView.initLinear(adapter: RecyclerView.Adapter<VH>, context: Context, orientation: Int) {
    val linearLayoutManager = WrapContentLinearLayoutManager(context, orientation, false)
    layoutManager = linearLayoutManager
    this.adapter = adapter
    // Fixed size lets the list skip relayout when adapter contents change; the next cast requires
    // the item animator to be a non-null SimpleItemAnimator, and disabling change animations stops
    // items flashing on notifyItemChanged.
    setHasFixedSize(true)
    (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
}
fun <VH : RecyclerView.ViewHolder> RecyclerView.initWithLayoutManager(adapter: RecyclerView.Adapter<VH>, manager: RecyclerView.LayoutManager) {
    layoutManager = manager
    this.adapter = adapter
    setHasFixedSize(true)
    (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
}

fun <T> BaseQuickAdapter<T, BaseViewHolder>.notifyItemsChanged(vararg position: Int) {
    position.forEach {
        // Negative positions are skipped, so notifyItemsChanged(2, -1) refreshes only position 2.
        if (it > -1)
            notifyItemChanged(it)
    }
}

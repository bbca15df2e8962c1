package com.dalrivio.common.listener

/**
 * A tap on an item of a list, with its position and data.
 */
interface OnItemClickListener<T> {
    fun onItemClick(position: Int, item: T)
}

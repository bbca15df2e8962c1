/*
 * Example: a 1080-pixel screen with five 180-pixel buttons gives (1080 - 900) / 5 = 36, so the gap
 * between buttons is 36 and each end gets 18.
 */
package com.dalrivio.veflow.utils

import android.content.Context

/**
 * 一行放 count 个宽 itemWidth 的按钮时，按钮之间（含两端各半）的间距：屏幕宽度减去按钮总宽后平均分配。
 * 空间不够时为 0。
 */
fun computeItemSpacing(context: Context, count: Int, itemWidth: Int): Float {
    val screenWidth = context.resources.displayMetrics.widthPixels
    return ((screenWidth - count * itemWidth).toFloat() / count).coerceAtLeast(0f)
}

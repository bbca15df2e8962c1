package com.dalrivio.veflow.bean.info

/**
 * 历史列表的一行：isUndo 为 true 表示可撤销的操作，false 表示可重做的操作。
 */
class HistoryInfo(val isUndo: Boolean, val name: String)

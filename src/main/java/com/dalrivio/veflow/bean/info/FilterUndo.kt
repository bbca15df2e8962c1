package com.dalrivio.veflow.bean.info

import com.dalrivio.veflow.bean.data.FilterInfo

/**
 * Undo entry holding the filter list (zero or one item); FlowViewModel swaps it with the draft's current state.
 */
class FilterUndo(name: String, var filterList: MutableList<FilterInfo>) : UndoInfo(name, null)

package com.dalrivio.veflow.bean.info

import com.dalrivio.veflow.bean.data.FilterLiquifyInfo

/**
 * Undo entry holding the motion-path (liquify) state; FlowViewModel swaps it with the draft's current state.
 */
class FilterLiquifyUndo(name: String, var liquify: FilterLiquifyInfo) : UndoInfo(name, null)

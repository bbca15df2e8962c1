package com.dalrivio.veflow.bean.info

import com.dalrivio.veflow.bean.data.ToningInfo

/**
 * Undo entry holding the toning state (null when none); FlowViewModel swaps it with the draft's current state.
 */
class ToningUndo(name: String, var toning: ToningInfo?) : UndoInfo(name, null)

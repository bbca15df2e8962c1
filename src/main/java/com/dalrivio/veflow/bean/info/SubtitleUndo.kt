package com.dalrivio.veflow.bean.info

import com.dalrivio.veflow.bean.data.SubtitleInfo

/**
 * Undo entry holding the caption list; FlowViewModel swaps it with the draft's current state.
 */
class SubtitleUndo(name: String, var subtitleList: MutableList<SubtitleInfo>) : UndoInfo(name, null)

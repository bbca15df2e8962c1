package com.dalrivio.veflow.bean.info

import com.dalrivio.veflow.bean.data.SubtitleExtInfo

/**
 * Undo entry holding the text-template list; FlowViewModel swaps it with the draft's current state.
 */
class SubtitleExtUndo(name: String, var subtitleExtList: MutableList<SubtitleExtInfo>) : UndoInfo(name, null)

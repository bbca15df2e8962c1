package com.dalrivio.veflow.bean.info

import com.dalrivio.veflow.bean.data.MusicInfo

/**
 * Undo entry holding the music list; FlowViewModel swaps it with the draft's current state.
 */
class MusicUndo(name: String, var musicList: MutableList<MusicInfo>) : UndoInfo(name, null)

package com.dalrivio.veflow.bean.info

import com.dalrivio.veflow.bean.data.StickerInfo

/**
 * Undo entry holding the sticker list; FlowViewModel swaps it with the draft's current state.
 */
class StickerUndo(name: String, var stickerList: MutableList<StickerInfo>) : UndoInfo(name, null)

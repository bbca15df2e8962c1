package com.dalrivio.veflow.bean.info

import com.dalrivio.veflow.bean.data.MediaInfo

/**
 * Undo entry holding the picture's media state; FlowViewModel swaps it with the draft's current state.
 */
class MediaUndo(name: String, var media: MediaInfo) : UndoInfo(name, null)

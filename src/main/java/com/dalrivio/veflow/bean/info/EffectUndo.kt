package com.dalrivio.veflow.bean.info

import com.dalrivio.veflow.bean.data.EffectInfo

/**
 * Undo entry holding the effect list (zero or one item); FlowViewModel swaps it with the draft's current state.
 */
class EffectUndo(name: String, var effectList: MutableList<EffectInfo>) : UndoInfo(name, null)

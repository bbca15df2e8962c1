/*
 * Undo entry that carries a name and a mutable list of particles.
 */
package com.dalrivio.veflow.bean.info

import com.dalrivio.veflow.bean.data.ParticleInfo

class ParticleUndo(name: String, var particleList: MutableList<ParticleInfo>)
: UndoInfo(name, null) {
}

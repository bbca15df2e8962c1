/*
 * Exposes sorts of the "specialeffects" resource type; ResourceRepository fetches them again each
 * time refresh changes the inherited version signal.
 */
package com.dalrivio.veflow.viewmodel

import androidx.lifecycle.Transformations
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.viewmodel.draft.ResourceRepository

class EffectViewModel : BaseViewModel<Sort>() {
    val effectResult = Transformations.switchMap(versionSignal) { version ->
        ResourceRepository.fetchSorts("specialeffects", version)
    }
}

/*
 * Exposes sorts of the "animate" resource type; ResourceRepository fetches them again whenever
 * refresh changes the inherited version signal.
 */
package com.dalrivio.veflow.viewmodel

import androidx.lifecycle.Transformations
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.viewmodel.draft.ResourceRepository

class AnimViewModel : BaseViewModel<Sort>() {
    val sortsResult = Transformations.switchMap(versionSignal) { version ->
        ResourceRepository.fetchSorts("animate", version)
    }
}

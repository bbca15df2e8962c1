/*
 * Serves as a switchMap function that ignores its input string and returns ResourceRepository's
 * "flower" category list, so any new trigger value requests the same categories again.
 */
package com.dalrivio.veflow.viewmodel

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData

import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.viewmodel.draft.ResourceRepository

object FlowerSwitch : Function<String, LiveData<Result<List<CategoryInfo>>>> {
    override fun apply(input: String): LiveData<Result<List<CategoryInfo>>> {
        return ResourceRepository.fetchCategoriesByType("flower")
    }
}

/*
 * Exposes mask main categories as a Result stream that is fetched again each time the inherited
 * versionSignal emits.
 */
package com.dalrivio.veflow.viewmodel

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.viewmodel.draft.ResourceRepository
import kotlin.Result

/**
 *@describe 蒙版viewmodel
 */
class MaskViewModel : BaseViewModel<CategoryInfo>() {

    /**
     * 订阅主分类列表，异常时通过result的onFailure回调
     */
    val categoryResult: LiveData<Result<List<CategoryInfo>>> = Transformations.switchMap(versionSignal, MaskListMapper.INSTANCE)

    /**
     * 订阅主分类列表的内部类
     */
    private class MaskListMapper private constructor() : Function<String, LiveData<Result<List<CategoryInfo>>>> {
        companion object {
            val INSTANCE = MaskListMapper()
        }
        // Ignores the signal value and always fetches the "mask" type; one shared instance serves
        // every MaskViewModel.
        override fun apply(input: String): LiveData<Result<List<CategoryInfo>>> {
            return ResourceRepository.fetchCategoriesByType("mask")
        }
    }
}

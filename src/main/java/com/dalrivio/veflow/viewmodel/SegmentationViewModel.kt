/*
 * Provides sky segmentation sorts that are fetched again each time the inherited versionSignal
 * emits, plus a creation counter that allows three effects.
 */
package com.dalrivio.veflow.viewmodel

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.viewmodel.draft.ResourceRepository
import kotlin.Result

/**
 *@describe 天空分割viewmodel
 */
class SegmentationViewModel : BaseViewModel<Sort>() {

    /**
     * 订阅天空分割分类列表转换的内部类
     */
    private class SegmentationListMapper private constructor() : Function<String, LiveData<Result<List<Sort>>>> {
        companion object {
            val INSTANCE = SegmentationListMapper()
        }

        /**
         * Passes the signal value to fetchSorts together with the "skyv" type.
         */
        override fun apply(input: String): LiveData<Result<List<Sort>>> {
            return ResourceRepository.fetchSorts("skyv", input)
        }
    }

    /**
     * 订阅特效列表，异常时通过result的onFailure回调
     */
    val sortResult: LiveData<Result<List<Sort>>> = Transformations.switchMap(versionSignal, SegmentationListMapper.INSTANCE)

    /**
     * Only increment changes this count; nothing in this class resets it.
     */
    private var count: Int = 0

    /**
     * 增加特效创建计数
     */
    fun increment() {
        count ++
    }

    /**
     * 计数小于一定数量
     */
    fun isBelowLimit(): Boolean {
        // Counts 0 to 2 return true; the counter only grows, so once three effects are counted
        // this stays false.
        return count < 3
    }
}

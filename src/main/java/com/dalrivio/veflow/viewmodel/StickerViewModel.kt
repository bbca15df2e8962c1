/*
 * Drives the sticker screen with two independent Result streams: sticker sorts fetched again each
 * time the inherited versionSignal emits, and animated sticker sorts fetched again through
 * animTrigger. A plain sorts cache is filled by callers through setSorts, and the chosen sticker
 * info is posted for observers.
 */
package com.dalrivio.veflow.viewmodel

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.data.StickerInfo
import com.dalrivio.veflow.viewmodel.draft.ResourceRepository
import kotlin.Result

/**
 *@describe 贴纸viewmodel
 */
class StickerViewModel : BaseViewModel<Sort>() {

    /**
     * 订阅贴纸分类列表转换的内部类
     */
    private class StickerListMapper private constructor() : Function<String, LiveData<Result<List<Sort>>>> {
        companion object {
            val INSTANCE = StickerListMapper()
        }

        override fun apply(input: String): LiveData<Result<List<Sort>>> {
            // Forwards the signal value together with the "collage_pe" type.
            return ResourceRepository.fetchSorts("collage_pe", input)
        }
    }

    /**
     * 贴纸分类列表，异常时通过result的onFailure回调
     */
    val sortResult: LiveData<Result<List<Sort>>> = Transformations.switchMap(versionSignal, StickerListMapper.INSTANCE)

    /**
     * 订阅贴纸动画列表
     */
    private val animTrigger = MutableLiveData("0")

    /**
     * Filled only through setSorts; getSorts returns this same mutable list, so changes made by
     * callers change the cache.
     */
    private val sorts = arrayListOf<Sort>()

    /**
     * 贴纸动画列表，异常时通过result的onFailure回调
     */
    val animResult: LiveData<Result<List<Sort>>> = Transformations.switchMap(animTrigger, StickerAnimListMapper.INSTANCE)

    /**
     * 重新拉取贴纸动画分类列表
     */
    fun resetAnimTrigger() {
        // setValue must run on the main thread and dispatches at once; setting the same "0" again
        // still retriggers the switchMap.
        animTrigger.setValue("0")
    }

    /**
     * 订阅贴纸动画列表变换的内部类
     */
    private class StickerAnimListMapper private constructor(): Function<String, LiveData<Result<List<Sort>>>> {
        companion object {
            val INSTANCE = StickerAnimListMapper()
        }

        /**
         * The argument is animTrigger's value, which this class only ever sets to "0".
         */
        override fun apply(currentLanguage: String): LiveData<Result<List<Sort>>> {
            return ResourceRepository.fetchSorts("ani_sticker",currentLanguage)
        }
    }

    fun getSorts(): MutableList<Sort> = sorts

    /**
     * 缓存的贴纸动画列表
     */
    fun setSorts(data: List<Sort>) {
        // Clears and then adds, so an empty input empties the cache.
        sorts.clear()
        sorts.addAll(data)
    }

    /**
     * 贴纸信息
     */
    val stickerInfo = MutableLiveData<StickerInfo>()

    /**
     * 更新贴纸详情
     */
    fun setStickerInfo(data: StickerInfo?) {
        // postValue allows calls from background threads; null clears the sticker.
        stickerInfo.postValue(data)
    }


}

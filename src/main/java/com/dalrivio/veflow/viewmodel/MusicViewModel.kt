/*
 * Combines three sources for the music screen: a cloud music sort list fetched again each time the
 * inherited versionSignal emits, a sound effect list read from MusicEffects on each call, and the
 * selected music info. Observers get sort results wrapped in Result, so a failed fetch arrives as
 * a value.
 */
package com.dalrivio.veflow.viewmodel

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.data.MusicInfo
import com.dalrivio.veflow.bean.info.MusicEffectInfo
import com.dalrivio.veflow.viewmodel.draft.MusicEffects
import com.dalrivio.veflow.viewmodel.draft.ResourceRepository
import kotlin.Result

/**
 *@describe 音乐viewmodel
 */
class MusicViewModel : BaseViewModel<Sort>() {

    /**
     * 音效
     */
    private val effectSource = MusicEffects()

    /**
     * 音乐
     */
    val musicInfo = MutableLiveData<MusicInfo>()

    /**
     * 订阅音乐分类列表，异常时通过result的onFailure回调
     */
    val sortResult: LiveData<Result<List<Sort>>> = Transformations.switchMap(versionSignal, MusicListMapper.INSTANCE)

    /**
     * 订阅音乐分类列表转换的内部类
     */
    private class MusicListMapper private constructor() : Function<String, LiveData<Result<List<Sort>>>> {
        companion object {
            val INSTANCE = MusicListMapper()
        }

        // Unlike the mask mapper, this one passes the signal value on to fetchSorts together with
        // the "cloud_music" type.
        override fun apply(input: String): LiveData<Result<List<Sort>>> {
            return ResourceRepository.fetchSorts("cloud_music", input)
        }
    }

    /**
     * 获取音乐音效列表
     */
    fun getEffects(): List<MusicEffectInfo> = effectSource.musicEffects()

    /**
     * 更新音乐信息
     */
    fun setMusicInfo(data: MusicInfo?) {
        // postValue allows calls from background threads; null clears the selection.
        musicInfo.postValue(data)
    }
}

/*
 * Holds the current mosaic info for observers; setMosaicInfo can post from any thread, and null
 * clears the value.
 */
package com.dalrivio.veflow.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalrivio.veflow.bean.data.MosaicInfo

/**
 *@describe 马赛克viewmodel
 */
class MosaicViewModel : ViewModel() {
    /**
     * 马赛克信息
     */
    val mosaicInfo = MutableLiveData<MosaicInfo>()

    /**
     * 更新马赛克信息
     */
    fun setMosaicInfo(data: MosaicInfo?) {
        mosaicInfo.postValue(data)
    }
}

/*
 * Shares one collage selection between observers; postCollage may be called from any thread and
 * accepts null to clear it.
 */
package com.dalrivio.veflow.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalrivio.veflow.bean.data.CollageInfo

class CollageViewModel: ViewModel() {
    val collageInfo = MutableLiveData<CollageInfo>()

    fun postCollage(info: CollageInfo?) {
        collageInfo.postValue(info)
    }
}

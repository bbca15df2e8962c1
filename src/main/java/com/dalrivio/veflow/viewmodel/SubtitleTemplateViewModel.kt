/*
 * Exposes text-template sorts and the chosen template's info. Each value from the inherited
 * versionSignal runs TextTemplateSwitch again, and templates switches to the LiveData that call
 * returns.
 */
package com.dalrivio.veflow.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.data.SubtitleExtInfo

class SubtitleTemplateViewModel : BaseViewModel<Sort>() {

    val templates: LiveData<Result<List<Sort>>> =
        Transformations.switchMap(versionSignal, TextTemplateSwitch)

    val selectedInfo = MutableLiveData<SubtitleExtInfo>()

    /**
     * postValue may be called off the main thread, but observers get the value later, and only the
     * last of several quick posts is delivered.
     */
    fun setSelectedInfo(info: SubtitleExtInfo?) {
        selectedInfo.postValue(info)
    }

}

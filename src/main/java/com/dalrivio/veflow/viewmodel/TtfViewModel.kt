/*
 * Exposes font categories: every versionSignal value runs FontSwitch again, which requests the
 * "font" category list whatever that value is.
 */
package com.dalrivio.veflow.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations

import com.dalrivio.veflow.bean.data.CategoryInfo

class TtfViewModel : BaseViewModel<CategoryInfo>() {

    val fontCategories: LiveData<Result<List<CategoryInfo>>> =
        Transformations.switchMap(versionSignal, FontSwitch)

}

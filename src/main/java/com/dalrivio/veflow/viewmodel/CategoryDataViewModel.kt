/*
 * Loads category infos for a chosen sort: callers set selectedSort, then refreshCategories posts
 * it into sortSignal, and categoryResult switches to a repository fetch keyed by the sort's type
 * and id.
 */
package com.dalrivio.veflow.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.viewmodel.draft.ResourceRepository
import kotlinx.coroutines.Dispatchers

class CategoryDataViewModel: ViewModel() {

    private val sortSignal = MutableLiveData<Sort?>()

    val categoryInfos = mutableListOf<CategoryInfo>()

    // Without a selected sort (or without repository data) emit a failure instead
    val categoryResult = Transformations.switchMap(sortSignal){it?.run{
        ResourceRepository.fetchCategories(type,id)
    }?: liveData(Dispatchers.IO) {
        emit(Result.failure(Exception("sort is none")))
    }}

    var selectedSort: Sort? = null
    /**
     * postValue delivers asynchronously, so the fetch starts on a later main-thread pass; a null
     * selectedSort yields the "sort is none" failure.
     */
    fun refreshCategories() {
        sortSignal.postValue(selectedSort)
    }

    fun clearCategories(){
        categoryInfos.clear()
    }

    fun setCategoryInfos(list:List<CategoryInfo>){
        categoryInfos.clear()
        categoryInfos.addAll(list)
    }
}

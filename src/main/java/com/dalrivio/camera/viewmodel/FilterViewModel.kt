/*
 * Loads filter categories, and the filters of a chosen category, through FilterViewModel2, and
 * keeps the one VisualFilterConfig currently in use. sortsData and filtersData are switchMaps, so
 * setSortId or selectSort reruns the matching load. Every change to the config posts
 * configChangedData as a signal.
 */
package com.dalrivio.camera.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.alvaza.models.VisualFilterConfig
import com.dalrivio.camera.bean.NetworkDataItem
import com.dalrivio.camera.bean.Sort
import com.dalrivio.camera.viewmodel.livedata.FilterViewModel2

class FilterViewModel : ViewModel() {
    private val repository = FilterViewModel2()
    
    val sortList = ArrayList<Sort>()
    val filterList = ArrayList<NetworkDataItem>()
    
    private var filterConfig = VisualFilterConfig(0)
    
    private val sortId = MutableLiveData<String>("0")
    private val selectedSort = MutableLiveData<Sort>()
    
    val configChangedData = MutableLiveData<String>("0")

    /**
     * sortId starts at "0", so the first observer triggers a load with "0".
     */
    val sortsData = Transformations.switchMap(sortId) { repository.loadSorts(it) }
    /**
     * selectedSort has no initial value, so no filter load happens until selectSort is called.
     */
    val filtersData = Transformations.switchMap(selectedSort) { sort ->
        repository.loadFilters(sort.id) 
    }

    fun selectSort(sort: Sort) {
        selectedSort.value = sort
    }

    fun setSortId(minVer: String = "0") {
        sortId.value = minVer
    }

    fun hasFilterFile(): Boolean {
        // Returns false for both a null and an empty path.
        return filterConfig.filterFilePath != null && filterConfig.filterFilePath != ""
    }

    fun setFilterIntensity(intensity: Float) {
        // Changes the current config in place rather than replacing it.
        filterConfig.setDefaultValue(intensity)
        configChangedData.postValue("0")
    }

    fun getFilterConfig(): VisualFilterConfig {
        return filterConfig
    }

    fun setFilterConfig(visualFilterConfig: VisualFilterConfig) {
        filterConfig = visualFilterConfig
        configChangedData.postValue("0")
    }

    fun setFilterPath(path: String) {
        // Replaces the whole config, so any intensity set earlier is dropped.
        filterConfig = VisualFilterConfig(path)
        configChangedData.postValue("0")
    }
}

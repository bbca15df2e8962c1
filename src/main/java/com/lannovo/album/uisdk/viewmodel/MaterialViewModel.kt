/*
 * Forwards material lists from NetworkRepository into the single materialsResult that observers
 * keep watching, while loadSorts hands back the repository's LiveData directly.
 */
package com.lannovo.album.uisdk.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import com.lannovo.album.uisdk.bean.NetworkImageItem
import com.lannovo.album.uisdk.bean.Sort
import com.lannovo.album.uisdk.viewmodel.repository.NetworkRepository

/**
 * The materials of one category of the album server (MaterialItemFragment), and the categories
 * (the album's materials tab).
 */
class MaterialViewModel : ViewModel() {
    private val repository = NetworkRepository()
    val materialList: MutableList<NetworkImageItem> = ArrayList()
    val materialsResult = MediatorLiveData<Result<List<NetworkImageItem>>>()

    fun loadMaterials(sort: Sort) {
        val source = repository.getCategories(sort.id)
        // Each call adds a new source and removes it on its first value, so every call forwards
        // exactly one result; overlapping calls post in the order their answers arrive.
        materialsResult.addSource(source) {
            materialsResult.removeSource(source)
            materialsResult.value = it
        }
    }

    fun loadSorts(minVer: String): LiveData<Result<List<Sort>>> = repository.getSorts(minVer)
}

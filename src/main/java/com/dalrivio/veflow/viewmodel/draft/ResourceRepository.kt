/*
 * Turns NetworkRepository calls into LiveData that emits one Result per run, on Dispatchers.IO by
 * default. Each public method hands fetch a suspend lambda; fetch converts a thrown exception into
 * a failure, while the lambda maps response code 0 to success and any other code to a failure
 * naming code and msg. fetchCategories also trims item names in place before wrapping them.
 */
package com.dalrivio.veflow.viewmodel.draft

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.viewmodel.repository.NetworkRepository
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

object ResourceRepository {

    // Runs the request and emits its result; any exception is emitted as a failure.
    private fun <T> fetch(context: CoroutineContext = Dispatchers.IO,  function:suspend () -> Result<T>):LiveData<Result<T>> {
        return liveData(context){
            val response = try {
                function()
            }catch (e:Exception){
                Result.Companion.failure(e)
            }
            emit(response)
        }
    }

    fun fetchCategories(type: String, category: String): LiveData<Result<List<CategoryInfo>>>{
        return fetch {
            val response = NetworkRepository.fetchData(type, category)
            if (response.code == 0) {
                val dataList = response.dataList
                val newList = arrayListOf<CategoryInfo>()
                for (networkData in dataList){
                    // Keep only the text inside full-width parentheses, if present
                    val startIndex = networkData.name.indexOf("（")
                    // indexOf finds the first of each bracket: for "Pack（Fire）" startIndex is 4
                    // and endIndex is 9, so the name becomes "Fire".
                    val endIndex = networkData.name.indexOf("）")
                    // Empty brackets such as "A（）" fail because start + 1 equals end, and a
                    // missing or earlier "）" gives an endIndex of -1 or one below start, so the
                    // name stays as it was.
                    if (startIndex >=0 && startIndex +1 < endIndex ){
                        // The name is reassigned on the response's own NetworkData object, so
                        // anything else holding that object sees the trimmed name.
                        networkData.name = networkData.name.substring(startIndex+1, endIndex)
                    }

                    newList.add(CategoryInfo(networkData))
                }
                Result.success(newList)
            } else {
                Result.failure<List<CategoryInfo>>(RuntimeException("response status is ${response.code} and ${response.msg}"))
            }
        }
    }

    /**
     * Same flow as fetchCategories, but names are kept exactly as received.
     */
    fun fetchCategoriesByType(type: String): LiveData<Result<List<CategoryInfo>>> = fetch {
        val response = NetworkRepository.fetchTypeData(type)
        if (response.code == 0) {
            val dataList = response.dataList
            val newList = arrayListOf<CategoryInfo>()
            for (networkData in dataList){
                newList.add(CategoryInfo(networkData))
            }
            Result.success(newList)
        } else {
            Result.failure<List<CategoryInfo>>(RuntimeException("response status is ${response.code} and ${response.msg}"))
        }
    }

    /**
     * minVer is passed straight to NetworkRepository.fetchSort, and the sorts list is returned
     * unchanged.
     */
    fun fetchSorts(type: String, minVer: String): LiveData<Result<List<Sort>>> = fetch {
        val response = NetworkRepository.fetchSort(type, minVer)
        if (response.code == 0) {
            val dataList = response.sorts
            Result.success(dataList)
        } else {
            Result.failure<List<Sort>>(RuntimeException("response status is ${response.code} and ${response.msg}"))
        }
    }
}

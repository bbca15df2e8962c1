/*
 * Turns filter and sort requests into LiveData that emits one Result per observation start. Each
 * public loader hands a suspend block to liveDataOf, which runs it on the IO dispatcher inside a
 * liveData builder. The block calls FilterRepository, treats response code 0 as success and turns
 * any other code into a failure.
 */
package com.dalrivio.camera.viewmodel.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.dalrivio.camera.bean.NetworkDataItem
import com.dalrivio.camera.bean.Sort
import com.dalrivio.camera.viewmodel.network.FilterRepository
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

class FilterViewModel2 {
    // Runs the request and emits its result once; thrown exceptions become a failure result.
    private fun <T> liveDataOf(
        context: CoroutineContext,
        execute: suspend () -> Result<T>
    ): LiveData<Result<T>> = liveData(context) {
        val result = try { execute() } catch (e: Exception) { Result.failure(e) }
        emit(result)
    }

    fun loadFilters(category: String): LiveData<Result<List<NetworkDataItem>>> =
        liveDataOf(Dispatchers.IO) {
            val data = FilterRepository.fetchFilters("filter", category)
            // Only code 0 counts as success. For example, code 3 with msg "busy" becomes a failure
            // whose message reads "response status is 3 and busy".
            if (data.code == 0) {
                val out = data.dataList.map { NetworkDataItem(it) }
                Result.success(out)
            } else {
                Result.failure(RuntimeException("response status is ${data.code} and ${data.msg}"))
            }
        }

    fun loadSorts(minVer: String): LiveData<Result<List<Sort>>> =
        liveDataOf(Dispatchers.IO) {
            val data = FilterRepository.fetchSorts("filter", minVer)
            if (data.code == 0) {
                val out = data.sorts
                Result.success(out)
            } else {
                Result.failure(RuntimeException("response status is ${data.code} and ${data.msg}"))
            }
        }
}

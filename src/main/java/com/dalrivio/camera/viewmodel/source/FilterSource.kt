/*
 * Exposes filter sort lists and per-category filter data, both fetched from the network, as
 * LiveData of Result. Each public call runs its repository request on the IO dispatcher through
 * fire, which turns a nonzero response code or any thrown exception into a failure.
 */
package com.dalrivio.camera.viewmodel.source

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData

import com.dalrivio.camera.bean.FilterInfo
import com.dalrivio.camera.bean.Sort
import com.dalrivio.camera.viewmodel.repository.NetworkRepository

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Dispatchers

class FilterSource {

    fun getFilterSort(minVer: String, type: String = "filter_cube"): LiveData<Result<List<Sort>>> =
        fire(Dispatchers.IO) {
            val data = NetworkRepository.getSort(type, minVer)
            // A code of 0 counts as success; any other code becomes a failure whose message
            // carries the code and msg.
            if (data.code == 0) {
                Result.success(data.sorts)
            } else {
                Result.failure(RuntimeException("response status is ${data.code} and ${data.msg}"))
            }
        }

    fun getFilterData(category: String): LiveData<Result<List<FilterInfo>>> =
        fire(Dispatchers.IO) {
            val data = NetworkRepository.getData(category)
            if (data.code == 0) {
                Result.success(data.data)
            } else {
                Result.failure(RuntimeException("response status is ${data.code} and ${data.msg}"))
            }
        }

    private fun <T> fire(content: CoroutineContext, block: suspend () -> Result<T>): LiveData<Result<T>> =
        liveData(content) {
            // Catching here emits a repository exception as Result.failure instead of letting it
            // escape the liveData builder, so one value is emitted per call.
            val result = try {
                block()
            } catch (e: Exception) {
                Result.failure<T>(e)
            }
            emit(result)
        }
}

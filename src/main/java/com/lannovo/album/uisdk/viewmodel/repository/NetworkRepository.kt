/*
 * Fetches image categories and sort lists from CloudResources on the IO dispatcher and delivers
 * each as a LiveData holding a Result. Both public methods map a response code of 0 to success and
 * any other code to a failure naming the code and msg. toResultLiveData turns an exception thrown
 * by the call into Result.failure, so observers get a value either way.
 */
package com.lannovo.album.uisdk.viewmodel.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.lannovo.album.uisdk.bean.NetworkImageItem
import com.lannovo.album.uisdk.bean.Sort
import com.lannovo.album.uisdk.viewmodel.repository2.CloudResources
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

class NetworkRepository {

    private fun <T> toResultLiveData(
        context: CoroutineContext,
        block: suspend () -> Result<T>
    ): LiveData<Result<T>> {
        return liveData(context = context) {
            val result = try {
                block()
            } catch (e: Exception) {
                Result.failure(e)
            }
            emit(result)
        }
    }

    fun getCategories(category: String): LiveData<Result<List<NetworkImageItem>>> {
        return toResultLiveData(Dispatchers.IO) {
            val response = CloudResources.instance.fetchCategory(category)
            if (response.code == 0) {
                val result = mutableListOf<NetworkImageItem>()
                // Each dataList entry is wrapped in order; an empty dataList still gives a success
                // holding an empty list.
                response.dataList.forEach {
                    result.add(NetworkImageItem(it))
                }
                Result.success(result)
            } else {
                Result.failure(RuntimeException("response status is ${response.code} and ${response.msg}"))
            }
        }
    }

    fun getSorts(minVer: String): LiveData<Result<List<Sort>>> {
        return toResultLiveData(Dispatchers.IO) {
            val response = CloudResources.instance.fetchVersion(minVer)
            if (response.code == 0) {
                Result.success(response.sorts)
            } else {
                // For example, code 3 with msg "busy" yields the failure message "response status
                // is 3 and busy".
                Result.failure(RuntimeException("response status is ${response.code} and ${response.msg}"))
            }
        }
    }

}

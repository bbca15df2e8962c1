/*
 * Loads the list of directory buckets off the main thread and exposes it as LiveData. loadMedia
 * picks a BucketLoader query by type, and toLiveData emits that query's one result, possibly null,
 * once the LiveData is observed.
 */
package com.lannovo.album.uisdk.viewmodel.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.lannovo.album.api.AlbumSdk
import com.lannovo.album.uisdk.bean.DirectoryInfo
import com.lannovo.album.uisdk.viewmodel.repository2.BucketLoader
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

class MediaRepository {

    private fun toLiveData(
        context: CoroutineContext,
        block: suspend () -> List<DirectoryInfo>?
    ): LiveData<List<DirectoryInfo>?> {
        return liveData(context) {
            val result = block()
            emit(result)
        }
    }

    /**
     * Type 0 asks for media buckets, 1 for video buckets and any other value for photo buckets;
     * the content resolver is read from AlbumSdk.context each time the block runs.
     */
    fun loadMedia(type: Int): LiveData<List<DirectoryInfo>?> {
        return toLiveData(Dispatchers.IO) {
            val contentResolver = AlbumSdk.context.contentResolver
            when (type) {
                0 -> BucketLoader.instance.loadMediaBuckets(contentResolver)
                1 -> BucketLoader.instance.loadVideoBuckets(contentResolver)
                else -> BucketLoader.instance.loadPhotoBuckets(contentResolver)
            }
        }
    }

}

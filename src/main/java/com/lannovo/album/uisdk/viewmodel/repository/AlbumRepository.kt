/*
 * Loads album items for one album id off the main thread and exposes them as LiveData. loadAlbums
 * picks a MediaLoader query by type, and toLiveData runs that query in a liveData builder on the
 * given context and emits its one result, which may be null.
 */
package com.lannovo.album.uisdk.viewmodel.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.lannovo.album.api.AlbumSdk
import com.lannovo.album.uisdk.bean.AlbumItem
import com.lannovo.album.uisdk.viewmodel.repository2.MediaLoader
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

class AlbumRepository {

    private fun toLiveData(
        context: CoroutineContext,
        block: suspend () -> List<AlbumItem>?
    ): LiveData<List<AlbumItem>?> {
        return liveData(context) {
            val result = block()
            emit(result)
        }
    }

    /**
     * Type 0 loads all media, 1 loads videos, and any other value loads photos, so 2 and -1 both
     * reach loadPhotos.
     */
    fun loadAlbums(type: Int, id: String): LiveData<List<AlbumItem>?> {
        return toLiveData(context = Dispatchers.IO) {
            val contentResolver = AlbumSdk.context.contentResolver
            when (type) {
                0 -> MediaLoader.instance.loadMedia(contentResolver, id)
                1 -> MediaLoader.instance.loadVideos(contentResolver, id)
                else -> MediaLoader.instance.loadPhotos(contentResolver, id)
            }
        }
    }


}

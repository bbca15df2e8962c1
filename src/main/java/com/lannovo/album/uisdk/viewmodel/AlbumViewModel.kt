package com.lannovo.album.uisdk.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lannovo.album.api.bean.MediaInfo
import com.lannovo.album.uisdk.bean.AlbumItem
import com.lannovo.album.uisdk.bean.DirectoryInfo
import com.lannovo.album.uisdk.viewmodel.repository.AlbumRepository
import com.lannovo.album.uisdk.viewmodel.repository.MediaRepository

/**
 * The album screen's state, shared by its fragments: the chosen folder, the media lists and the
 * selection in the order it was made.
 */
class AlbumViewModel : ViewModel() {
    /** The folder the pages show: media type (0 all, 1 video, 2 photo) and bucket id ("0" all). */
    data class Directory(val type: Int, val id: String)

    private val albumRepository = AlbumRepository()
    private val mediaRepository = MediaRepository()
    private val directoryLiveData = MutableLiveData<Directory>()
    private val selectedMedia = ArrayList<MediaInfo>()
    private val selectedLiveData = MutableLiveData<List<MediaInfo>>(selectedMedia)

    fun getDirectoryLiveData(): LiveData<Directory> = directoryLiveData

    fun selectDirectory(type: Int, id: String) {
        directoryLiveData.value = Directory(type, id)
    }

    fun loadAlbums(type: Int, id: String): LiveData<List<AlbumItem>?> = albumRepository.loadAlbums(type, id)

    fun loadDirectories(type: Int): LiveData<List<DirectoryInfo>?> = mediaRepository.loadMedia(type)

    /** Adds the media once; a second add of the same path leaves the selection as it is. */
    fun addMedia(media: MediaInfo) {
        if (selectedMedia.none { it.path == media.path }) {
            selectedMedia.add(media)
            selectedLiveData.value = selectedMedia
        }
    }

    fun removeMedia(media: MediaInfo) {
        if (selectedMedia.removeAll { it.path == media.path }) {
            selectedLiveData.value = selectedMedia
        }
    }

    fun getSelectedMedia(): MutableList<MediaInfo> = selectedMedia

    fun getSelectedLiveData(): LiveData<List<MediaInfo>> = selectedLiveData
}

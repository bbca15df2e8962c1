package com.lannovo.album.uisdk.bean

import com.alvaza.base.gallery.IImage
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lannovo.album.api.bean.MediaType2

/**
 * One cell of the album grid: a picture or video of the media store (duration in ms, 0 for
 * pictures), or the text-board cell. The view type is the MediaType2 value.
 */
data class AlbumItem(val media: IImage?, val duration: Long, val type: MediaType2) : MultiItemEntity {
    override val itemType: Int
        get() = type.value
}

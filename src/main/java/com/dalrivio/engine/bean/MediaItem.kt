/*
 * Pairs a MediaObject with a selection flag; the media is fixed once built, and only the flag
 * changes, through setSelected.
 */
package com.dalrivio.engine.bean

import com.alvaza.models.MediaObject

class MediaItem(media: MediaObject, isSelect: Boolean) {
    private var media: MediaObject
    private var isSelected: Boolean = false

    init {
        this.media = media
        this.isSelected = isSelect
    }

    fun setSelected(selected: Boolean) {
        isSelected = selected
    }

    public fun getMedia(): MediaObject {
        return media
    }

    public fun isSelected(): Boolean {
        return isSelected
    }
}

/*
 * Reports media check changes, item possibly null, and current position changes.
 */
package com.lannovo.album.callback

import com.lannovo.album.api.bean.MediaInfo

interface MediaSelectionListener {
    fun onMediaChecked(item: MediaInfo?, checked: Boolean)
    fun onCurrentPositionChanged(position: Int)
}

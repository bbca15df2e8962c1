package com.lannovo.album.callback

import com.lannovo.album.api.bean.MediaInfo

/**
 * Selection is tracked both per media item and per list position, so implementations must keep the
 * two in step.
 */
interface SelectionController {
  /**
   * Notify that a media item has been selected or deselected
   *
   * @param mediaInfo The media item that was selected/deselected
   * @param isSelected true if the item was selected, false if deselected
   */
  fun onMediaSelected(mediaInfo: MediaInfo, isSelected: Boolean)

  /**
   * Check if a specific position in the list is currently selected
   *
   * @param position The position in the list to check
   * @return true if the position is selected, false otherwise
   */
  fun isPositionSelected(position: Int): Boolean

  /**
   * Get the selection order number for a media item
   *
   * @param mediaInfo The media item to check
   * @return The selection order
   */
  fun getMediaPosition(mediaInfo: MediaInfo): Int

  /**
   * Check if selection mode is currently active
   *
   * @return true if in selection mode, false otherwise
   */
  val isSelectionMode: Boolean

  /**
   * Exit selection mode
   */
  fun exitSelectionMode()
}

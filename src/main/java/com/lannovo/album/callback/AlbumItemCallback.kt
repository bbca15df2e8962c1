package com.lannovo.album.callback

import com.lannovo.album.uisdk.bean.AlbumItem

/**
 * Notifications from AlbumItem model to its observers.
 */
interface AlbumItemCallback {
  /**
   * onItemChanged names one item by position; onDataChanged carries no position.
   */
  fun onItemChanged(position: Int, item: AlbumItem)
  fun onDataChanged()
  fun onItemClicked(item: AlbumItem)
}

package com.lannovo.album.callback

/**
 * Folder selection callback
 */
interface FolderListener {
  /**
   * Called when a folder is selected
   * @param folder The currently selected folder
   */
  fun onFolderSelected(folder: String)
}

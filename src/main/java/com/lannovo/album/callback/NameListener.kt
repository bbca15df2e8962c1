package com.lannovo.album.callback

/**
 * Name selection callback
 */
interface NameListener {
  /**
   * Called when a name is selected
   * @param name The selected name
   */
  fun onNameChanged(name: String)
}

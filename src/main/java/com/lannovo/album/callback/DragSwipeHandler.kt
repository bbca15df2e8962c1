/*
 * Contract for deciding whether rows can be dragged or swiped, and for reacting to selection,
 * swipes and moves.
 */
package com.lannovo.album.callback

import androidx.recyclerview.widget.RecyclerView

interface DragSwipeHandler {
  fun isSwipeEnabled(position: Int): Boolean
  fun isDragEnabled(): Boolean
  fun onSelectedChanged(vh: RecyclerView.ViewHolder)
  fun isLongPressDragEnabled(): Boolean
  fun onSwiped(vh: RecyclerView.ViewHolder, position: Int)
  fun onMove(from: Int, to: Int): Boolean
}

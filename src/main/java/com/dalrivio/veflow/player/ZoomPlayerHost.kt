package com.dalrivio.veflow.player

import android.widget.FrameLayout
import com.alvaza.VirtualVideo
import com.alvaza.VirtualVideoView
import com.dalrivio.veflow.widget.ZoomLayout

/**
 * A player host that also exposes the zoomable container and the frame layout. The preview view
 * may be null.
 */
interface ZoomPlayerHost {
    fun getContainer(): ZoomLayout
    fun getFrameLayout(): FrameLayout
    fun refreshPlayer()
    fun getVirtualVideo(): VirtualVideo
    fun getVirtualVideoView(): VirtualVideoView?
    fun onCancel()
    fun release()
}

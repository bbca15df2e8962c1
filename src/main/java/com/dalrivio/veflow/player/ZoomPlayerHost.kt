/*
 * Exposes a ZoomLayout container, a FrameLayout, a VirtualVideo and its non-null VirtualVideoView
 * to a zoomable player, plus pause, start and cancel callbacks.
 */
package com.dalrivio.veflow.player

import android.widget.FrameLayout
import com.alvaza.VirtualVideo
import com.alvaza.VirtualVideoView
import com.dalrivio.veflow.widget.ZoomLayout

interface ZoomPlayerHost {
    val container: ZoomLayout
    val frameLayout: FrameLayout
    fun pausePlayback()
    val virtualVideo: VirtualVideo
    val virtualVideoView: VirtualVideoView
    fun onCancel()
    fun startPlayback()
}

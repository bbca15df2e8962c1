/*
 * Gives callers pause and start control over playback, plus its VirtualVideo and optional
 * VirtualVideoView.
 */
package com.dalrivio.veflow.listener

import com.alvaza.VirtualVideo
import com.alvaza.VirtualVideoView

interface VideoHost {
    fun pausePlayback()
    fun getVirtualVideo(): VirtualVideo
    fun getVirtualVideoView(): VirtualVideoView?
    fun startPlayback()
}

package com.dalrivio.camera.ui.lite

/**
 * Receives the face camera's menu actions (MenuFaceFragment) in its host activity.
 */
interface RecorderMenuListener {
    fun onBeauty(enable: Boolean)

    fun onFilter()

    /**
     * true takes a photo, false records a video.
     */
    fun onRecorder(photo: Boolean)

    fun onSwitch()

    fun onRatio(mode: Int)

    fun enableLine(enable: Boolean)

    fun isEnableLine(): Boolean

    fun onAlbum()
}

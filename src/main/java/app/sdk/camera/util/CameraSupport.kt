package app.sdk.camera.util

import android.util.Size

/**
 * 拍照支持: how the recorder takes a picture. Capture type 0 shoots at the size of the aspect mode
 * (Resolution), type 6 at the camera's own picture size; pictures here are taken at the mode's size.
 */
object CameraSupport {
    const val CAPTURE_SIZED = 0
    const val CAPTURE_FULL = 6

    fun getCaptureType(): Int = CAPTURE_SIZED

    /**
     * Picture sizes of the aspect modes (0 = full screen, 1 = 1:1, 2 = 3:4, 3 = 4:3, 4 = 9:16,
     * 5 = 16:9), 1080 on the short side; full screen is shot as 9:16.
     */
    object Resolution {
        fun sizeOf(mode: Int): Size = when (mode) {
            1 -> Size(1080, 1080)
            2 -> Size(1080, 1440)
            3 -> Size(1440, 1080)
            5 -> Size(1920, 1080)
            else -> Size(1080, 1920)
        }
    }
}

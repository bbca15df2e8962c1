package com.dalrivio.camera.zoom

import android.content.Context
import android.hardware.Camera
import android.view.MotionEvent
import com.alvaza.recorder.api.ICameraZoomHandler

/**
 * 相机缩放: holds the zoom of the recorder's camera. Pinching on the preview (onTouch) or setZoom
 * changes it; the ratio (1 = no zoom) is clamped to what the camera offers and reported to the
 * listener.
 */
class CameraZoomController(context: Context, private var zoomListener: ZoomListener?) : ICameraZoomHandler() {

    fun interface ZoomListener {
        fun onZoomChanged(zoom: Float)
    }

    private var camera: Camera? = null
    /** the camera's zoom steps, in percent (100 = 1x) */
    private var zoomRatios: List<Int> = emptyList()
    private var zoomValue = 0
    private var ratio = 1f
    private var startSpacing = 0f
    private var startRatio = 1f

    fun setZoomListener(listener: ZoomListener?) {
        zoomListener = listener
    }

    override fun setMainCamera(camera: Camera?) {
        this.camera = camera
    }

    override fun initializeZoom() {
        zoomRatios = try {
            val params = camera?.parameters
            if (params != null && params.isZoomSupported) params.zoomRatios else emptyList()
        } catch (e: RuntimeException) {
            emptyList()
        }
        setZoom(ratio)
    }

    override fun getZoomValue(): Int = zoomValue

    fun setZoom(zoom: Float) {
        val max = if (zoomRatios.isEmpty()) 1f else zoomRatios.last() / 100f
        ratio = zoom.coerceIn(1f, max)
        // the largest camera step not above the ratio
        zoomValue = zoomRatios.indexOfLast { it <= ratio * 100 }.coerceAtLeast(0)
        camera?.let {
            try {
                val params = it.parameters
                if (params.isZoomSupported) {
                    params.zoom = zoomValue
                    it.parameters = params
                }
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
        }
        zoomListener?.onZoomChanged(ratio)
    }

    fun onTouch(event: MotionEvent) {
        if (event.pointerCount < 2) return
        when (event.actionMasked) {
            MotionEvent.ACTION_POINTER_DOWN -> {
                startSpacing = spacing(event)
                startRatio = ratio
            }
            MotionEvent.ACTION_MOVE -> if (startSpacing > 0) {
                setZoom(startRatio * spacing(event) / startSpacing)
            }
        }
    }

    private fun spacing(event: MotionEvent): Float {
        val x = event.getX(0) - event.getX(1)
        val y = event.getY(0) - event.getY(1)
        return Math.sqrt((x * x + y * y).toDouble()).toFloat()
    }
}

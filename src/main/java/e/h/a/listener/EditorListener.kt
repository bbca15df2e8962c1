package e.h.a.listener

/**
 * Playback and editing callbacks for the implementer to carry out.
 */
interface EditorListener {

    fun finishRecording()

    fun showFilter()

    fun showBeauty()

    fun pickMusic()

    fun toggleRecording(photo: Boolean)

    fun setZoom2x(zoom2x: Boolean)

    fun selectRatio(ratio: Int)

    fun onCancel()
}

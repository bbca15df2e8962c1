package e.h.a.listener

/**
 * The recorder menu's requests for its host activity to carry out.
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

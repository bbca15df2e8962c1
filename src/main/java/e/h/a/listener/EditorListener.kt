package e.h.a.listener

/**
 * Playback and editing callbacks for the implementer to carry out.
 */
interface EditorListener {

    fun onRelease()

    fun showFilter()

    fun showBeauty()

    fun pickMusic()

    fun toggleRecording(photo: Boolean)

    fun setMuted(mute: Boolean)

    fun onProgress(progress: Int)

    fun onCancel()
}

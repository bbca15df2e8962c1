/*
 * Lets the user pick the music's musicNsLevel from five labelled steps in a SeekBarListView. The
 * view starts at the stored level, or 0 when no music info exists. Each change stores the selected
 * position in the music info and posts ProjectDraftMusic. Playback is paused during the update and
 * restarted only if it had been running.
 */
package com.dalrivio.veflow.ui.fragment.music

import androidx.lifecycle.ViewModelProvider
import com.alvaza.base.lib.utils.CoreUtils
import com.dalrivio.common.widget.SeekBarListView
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.type.ProjectDraftMusic
import com.dalrivio.veflow.ui.fragment.BaseFlowFragment
import com.dalrivio.veflow.ui.fragment.viewModel
import com.dalrivio.veflow.viewmodel.MusicViewModel

class NoiseFragment : BaseFlowFragment() {
    private val musicViewModel: MusicViewModel by lazy {
        ViewModelProvider(requireActivity())[MusicViewModel::class.java]
    }

    companion object {
        @JvmStatic
        fun newInstance() = NoiseFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_music_noise
    }

    override fun initViews() {
        // Zero is used when either the music info or its mMusicInfo is missing.
        val level = musicViewModel.musicInfo.value?.mMusicInfo?.musicNsLevel ?: 0
        requireView().findViewById<SeekBarListView>(R.id.noiseView).run {
            // The labels are display text only. The listener stores the position the view reports,
            // not the label string.
            val labels = ArrayList<String>()
            labels.add("1")
            labels.add("2")
            labels.add("3")
            labels.add("4")
            labels.add("5")
            setData(labels, level)
            setTextSize(CoreUtils.dpToPixel(16f))
            setSeparation(10)
            setListener(object : SeekBarListView.OnListSeekBarListener {
                override fun onChange(position: Int, label: String) {
                    // Read before pausePlayback, so startPlayback runs only if playback was running
                    // before the change.
                    val wasPlaying = listener?.virtualVideoView?.isPlaying ?: false
                    listener?.pausePlayback()

                    // With no music info loaded the level is not stored, but the status is still
                    // posted.
                    musicViewModel.musicInfo.value?.mMusicInfo?.setMusicNsLevel(position)
                    viewModel.postStatus(ProjectDraftMusic)
                    if (wasPlaying) {
                        listener?.startPlayback()
                    }
                }

            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

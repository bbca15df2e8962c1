/*
 * Binds a seek bar to the mix factor of the music info in the activity-scoped MusicViewModel. The
 * bar starts at the stored factor, or 100 when none is set. While the user drags, each change is
 * written straight into the music info. Only when the drag ends is ProjectDraftMusic posted, and
 * playback is resumed only if it was running when the drag began.
 */
package com.dalrivio.veflow.ui.fragment.music

import android.widget.SeekBar
import androidx.lifecycle.ViewModelProvider
import com.dalrivio.common.widget.SeekBarExtView
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.type.ProjectDraftMusic
import com.dalrivio.veflow.ui.fragment.BaseFlowFragment
import com.dalrivio.veflow.ui.fragment.viewModel
import com.dalrivio.veflow.viewmodel.MusicViewModel

class VolumeFragment : BaseFlowFragment() {

    private val musicViewModel by lazy {
        ViewModelProvider(requireActivity()).get(MusicViewModel::class.java)
    }

    companion object Factory {
        @JvmStatic
        fun create(): VolumeFragment = VolumeFragment()
    }

    override fun getLayoutId() = R.layout.flow_fragment_music_volume
    override fun initViews() {
        obtainMusicViewModel().musicInfo.value?.let {
            requireView().findViewById<SeekBarExtView>(R.id.seekBar)
                .progress = it.mMusicInfo?.mixFactor ?: 100
        }
        requireView().findViewById<SeekBarExtView>(R.id.seekBar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // Held in the listener object, so the state seen at drag start survives until the
                // matching stop.
                private var wasPlaying = false
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Only user drags write the factor; progress set from code leaves the music
                    // info untouched.
                    if (fromUser) {
                        obtainMusicViewModel().musicInfo.value?.let { editInfo ->
                            editInfo.mMusicInfo?.mixFactor = progress
                        }
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    // Read before pausePlayback, so it reflects playback at drag start.
                    wasPlaying = listener?.virtualVideoView?.isPlaying ?: false
                    listener?.pausePlayback()
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    viewModel.postStatus(ProjectDraftMusic)
                    if (wasPlaying) {
                        listener?.startPlayback()
                    }
                }
            })
    }

    private fun obtainMusicViewModel() = musicViewModel
}

/*
 * Lets the user set the music's fade-in and fade-out times with two seek bars, each scaled to the
 * draft's duration. When the user drags a bar, the new time goes straight into the current
 * MusicViewModel music info through setFadeInOut, and the other fade value is kept. Releasing a
 * bar posts ProjectDraftMusic to the shared flow view model. Dragging pauses playback, and only
 * the fade-in bar restores it afterwards. On setup both bars are positioned from the stored fade
 * times.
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

class FadeFragment : BaseFlowFragment() {
    private val musicViewModel: MusicViewModel by lazy {
        ViewModelProvider(requireActivity())[MusicViewModel::class.java]
    }
    /**
     * This is the scale used until initViews replaces it with the draft's duration.
     */
    private var duration = 10f

    companion object {
        @JvmStatic
        fun newInstance() = FadeFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_music_fade
    }

    override fun initViews() {
        // Read once per view. Both the bar-to-time and the time-to-bar conversions use this value.
        duration = viewModel.draft.duration
        requireView().findViewById<SeekBarExtView>(R.id.seekBarIn)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                private var wasPlaying = false

                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // Only user drags write back, so setting progress in code further down does
                    // not call setFadeInOut.
                    if (fromUser) {
                        // The time is the bar's fraction of max multiplied by duration. With max
                        // 100, progress 25 and duration 10, the fade-in becomes 2.5.
                        val fadeTime =
                            progress * 1f / requireView().findViewById<SeekBarExtView>(R.id.seekBarIn).max * duration
                        musicViewModel.musicInfo.value?.let {
                            // Passing the current fade-out unchanged means only the fade-in moves.
                            it.mMusicInfo?.setFadeInOut(
                                fadeTime,
                                it.mMusicInfo?.fadeOutTime ?: 0f
                            )
                        }
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    // Read before pausePlayback, so the stop handler knows whether playback was
                    // running when the drag began. startPlayback is called only in that case.
                    wasPlaying = listener?.virtualVideoView?.isPlaying ?: false
                    listener?.pausePlayback()
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    // Posting on release rather than on each change notifies observers once per
                    // drag.
                    viewModel.postStatus(ProjectDraftMusic)
                    if (wasPlaying) {
                        listener?.startPlayback()
                    }
                }

            })
        requireView().findViewById<SeekBarExtView>(R.id.seekBarOut)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    if (fromUser) {
                        val fadeTime =
                            progress * 1f / requireView().findViewById<SeekBarExtView>(R.id.seekBarOut).max * duration
                        musicViewModel.musicInfo.value?.let {
                            // Keeps the current fade-in and replaces only the fade-out.
                            it.mMusicInfo?.setFadeInOut(
                                it.mMusicInfo?.fadeInTime ?: 0f,
                                fadeTime
                            )
                        }
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    // Playback is paused here. On release only the status is posted, and nothing
                    // restarts playback.
                    listener?.pausePlayback()
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    viewModel.postStatus(ProjectDraftMusic)
                }

            })
        // When no music info is loaded, both bars keep their layout defaults.
        musicViewModel.musicInfo.value?.let {
            requireView().findViewById<SeekBarExtView>(R.id.seekBarIn).run {
                // This is the inverse of the drag formula, truncated by toInt. A fade-in of 2.57
                // with duration 10 and max 100 gives 25.
                progress = ((it.mMusicInfo?.fadeInTime ?: 0f) / duration * max).toInt()
            }
            requireView().findViewById<SeekBarExtView>(R.id.seekBarOut).run {
                progress = ((it.mMusicInfo?.fadeOutTime ?: 0f) / duration * max).toInt()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

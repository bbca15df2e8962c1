/*
 * Lists the voice effects from the activity-scoped MusicViewModel in a horizontal RecyclerView and
 * keeps the selection in step with the current music's filter. initViews builds the adapter first,
 * then preselects the stored filter and scrolls to it. A tap pauses playback, highlights the
 * tapped item, writes its filter into the shared music info and posts ProjectDraftMusic.
 */
package com.dalrivio.veflow.ui.fragment.music

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.alvaza.models.MusicFilterType
import com.dalrivio.common.helper.initLinear
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.type.ProjectDraftMusic
import com.dalrivio.veflow.ui.adapter.VoiceChangerAdapter
import com.dalrivio.veflow.ui.fragment.BaseFlowFragment
import com.dalrivio.veflow.ui.fragment.viewModel
import com.dalrivio.veflow.viewmodel.MusicViewModel

class VoiceChangerFragment : BaseFlowFragment() {

    companion object Factory {
        @JvmStatic
        fun create(): VoiceChangerFragment = VoiceChangerFragment()
    }

    /**
     * Scoped to the activity, so other fragments of the same activity share this music info;
     * requireActivity means it must not be read before the fragment is attached.
     */
    private val musicViewModel by lazy {
        ViewModelProvider(requireActivity()).get(MusicViewModel::class.java)
    }
    private lateinit var adapter: VoiceChangerAdapter

    override fun getLayoutId() = R.layout.flow_fragment_music_voice_changer

    override fun initViews() {
        // Must run before the selection below, because adapter is lateinit and reading it unset
        // would throw.
        setupAdapter()
        obtainMusicViewModel().musicInfo.value?.let {
            // With no filter stored, the normal filter's ordinal is used; the adapter item is
            // looked up by this ordinal.
            val id = it.mMusicInfo?.musicFilter?.ordinal
                ?: MusicFilterType.MUSIC_FILTER_NORMAL.ordinal
            adapter.selectByTypeId(id)
            requireView().findViewById<RecyclerView>(R.id.rvData)
                .scrollToPosition(adapter.getPosition())
        }
    }

    private fun obtainMusicViewModel() = musicViewModel

    private fun setupAdapter() {
        adapter = VoiceChangerAdapter(obtainMusicViewModel().getEffects().toMutableList())
        adapter.setOnItemClickListener { _, _, position ->
            listener?.pausePlayback()
            adapter.selectByTypeId(adapter.getItem(position).typeId)
            // If no music info is loaded, the tap still moves the highlight but nothing is written
            // or posted.
            obtainMusicViewModel().musicInfo.value?.let {
                it.mMusicInfo?.musicFilter =
                    MusicFilterType.valueOf(adapter.getItem(position).typeId)
                viewModel.postStatus(ProjectDraftMusic)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rvData)
            .initLinear(adapter, requireContext(), RecyclerView.HORIZONTAL)
    }
}

/*
 * Edits the draft's background music. It lists the draft's music items and keeps one selected item
 * in the activity-scoped MusicViewModel, and that selection drives both the list highlight and a
 * mask over the tool buttons. Tool panels (music list, voice changer, noise, fade, speed, volume)
 * open in a top container that hides the play button. The confirm button goes through
 * getOptionalLayoutId: if a panel is open it decides whether it closes, otherwise the draft is
 * saved and the host is told to cancel. Changes to the music list or speed are announced with
 * viewModel.postStatus(ProjectDraftMusic).
 */
package com.dalrivio.veflow.ui.fragment

import android.annotation.SuppressLint
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.helper.initLinear
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.data.MusicInfo
import com.dalrivio.veflow.bean.type.ProjectDraftMusic
import com.dalrivio.veflow.helper.DragHelper
import com.dalrivio.veflow.player.ProgressBindable
import com.dalrivio.veflow.ui.adapter.BaseInfoAdapter
import com.dalrivio.veflow.ui.fragment.common.SpeedFragment
import com.dalrivio.veflow.ui.fragment.music.FadeFragment
import com.dalrivio.veflow.ui.fragment.music.MusicListFragment
import com.dalrivio.veflow.ui.fragment.music.NoiseFragment
import com.dalrivio.veflow.ui.fragment.music.VoiceChangerFragment
import com.dalrivio.veflow.ui.fragment.music.VolumeFragment
import com.dalrivio.veflow.viewmodel.MusicViewModel

class MusicFragment : BaseFlowFragment() {

    /**
     * Applies a new speed to the music, pausing playback during the change and resuming it if it was playing.
     */
    class MusicSpeedListener(private val info: MusicInfo, private val fragment: MusicFragment) : ProgressBindable {
        /**
         * Set again on every setProgress call, so the stored value only describes the most recent
         * change.
         */
        private var wasPlaying = false

        override fun setProgress(speed: Float) {
            // Read before pausePlayback so it reflects the state from before the change; the play
            // button likewise calls pausePlayback while playing and startPlayback otherwise.
            wasPlaying = fragment.listener?.virtualVideoView?.isPlaying == true
            fragment.listener?.pausePlayback()
            // If mMusicInfo is null the speed write is skipped, but the status is still posted and
            // playback still resumes.
            info.mMusicInfo?.speed = speed
            fragment.viewModel.postStatus(ProjectDraftMusic)
            if (wasPlaying) {
                fragment.listener?.startPlayback()
            }
        }

        override fun getProgress(): Float {
            // 1f is the value reported when there is no inner music info to read a speed from.
            return info.mMusicInfo?.speed ?: 1f
        }
    }

    /**
     * Scoped to the activity, so child panels asking the same provider get this instance. It is
     * lazy because requireActivity only works once the fragment is attached.
     */
    private val sharedMusicViewModel: MusicViewModel by lazy { ViewModelProvider(requireActivity()).get(MusicViewModel::class.java) }
    private var gestureDetector: GestureDetector? = null

    private lateinit var musicAdapter: BaseInfoAdapter<MusicInfo>

    /**
     * Holds the panel shown last. getOptionalLayoutId asks it whether to close, and hiding the
     * panel does not clear it.
     */
    private var currentFragment: BaseFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_music
    }

    /**
     * replace swaps out any panel already in the container. commitAllowingStateLoss lets the
     * commit go through even after the state has been saved. INVISIBLE keeps the play button's
     * layout space while it is hidden.
     */
    private fun showTopFragment(fragment: BaseFragment) {
        currentFragment = fragment
        val topFragment = R.id.topFragment
        requireView().findViewById<FrameLayout>(topFragment).visibility = View.VISIBLE
        childFragmentManager.beginTransaction().replace(topFragment, fragment).commitAllowingStateLoss()
        requireView().findViewById<ImageView>(R.id.btnPlay).visibility = View.INVISIBLE
    }

    /**
     * The remove is issued only while the container is visible, so a repeated call does not commit
     * a second removal. The play button is shown again in either case.
     */
    private fun hideTopFragment(fragment: BaseFragment) {
        val topFragment = R.id.topFragment
        if (requireView().findViewById<FrameLayout>(topFragment).visibility == View.VISIBLE) {
            requireView().findViewById<FrameLayout>(topFragment).visibility = View.GONE
            childFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        }
        requireView().findViewById<ImageView>(R.id.btnPlay).visibility = View.VISIBLE
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.flow_menu_audio)
        requireView().findViewById<ImageView>(R.id.btnSure).setOnClickListener {
            // The confirm button ignores the returned value and relies only on what
            // getOptionalLayoutId does as a side effect.
            getOptionalLayoutId()
        }
        requireView().findViewById<ImageView>(R.id.btnPlay).setOnClickListener {
            listener?.apply {
                if (virtualVideoView?.isPlaying == true) {
                    pausePlayback()
                } else {
                    startPlayback()
                }
            }
        }
        requireView().findViewById<ImageView>(R.id.btnAdd).setOnClickListener {
            showMusicList()
        }
        requireView().findViewById<ImageView>(R.id.btnDelete).setOnClickListener {
            deleteSelectedMusic()
        }
        requireView().findViewById<ImageView>(R.id.btnVoiceChanger).setOnClickListener {
            showVoiceChangerFragment()
        }
        requireView().findViewById<ImageView>(R.id.btnNoise).setOnClickListener {
            showNoiseFragment()
        }
        requireView().findViewById<ImageView>(R.id.btnFade).setOnClickListener {
            showFadeFragment()
        }
        requireView().findViewById<ImageView>(R.id.btnSpeed).setOnClickListener {
            showSpeedFragment()
        }
        requireView().findViewById<ImageView>(R.id.btnVolume).setOnClickListener {
            showVolumeFragment()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupMusicList() {
        musicAdapter = BaseInfoAdapter(viewModel.draft.musicList)
        // Tapping a row selects the adapter's item at that position. The observer in initViews
        // then moves the highlight and removes the menu mask.
        musicAdapter.setOnItemClickListener { _, _, position ->
            selectMusic(musicAdapter.getItem(position))
        }
        requireView().findViewById<RecyclerView>(R.id.rvAdded).initLinear(musicAdapter, requireContext(), 0)
        // A tap on the list outside an item clears the current selection
        gestureDetector = GestureDetector(requireContext(), object : GestureDetector.OnGestureListener {
            // Returns false so the tap is only observed and not consumed.
            override fun onSingleTapUp(event: MotionEvent): Boolean {
                if (getMusicViewModel().musicInfo.value != null) {
                    selectMusic(null)
                }
                return false
            }

            override fun onDown(e: MotionEvent?): Boolean {
                return false
            }

            override fun onFling(event: MotionEvent, event1: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                return false
            }

            override fun onLongPress(event: MotionEvent) {

            }

            override fun onScroll(event: MotionEvent, event1: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                return false
            }

            override fun onShowPress(event: MotionEvent) {
            }
        })
        // The listener always returns false, so the RecyclerView still scrolls and handles clicks
        // itself while the detector only watches the events.
        requireView().findViewById<RecyclerView>(R.id.rvAdded).setOnTouchListener { view, event ->
            if (view is RecyclerView) {
                gestureDetector?.onTouchEvent(event)
            }
            return@setOnTouchListener false
        }
    }

    private fun showMusicList() {
        // selectMusic ignores null while a panel is open, so opening the list from an already open
        // panel keeps the current selection.
        selectMusic(null)
        val fragment = MusicListFragment.newInstance()
        showTopFragment(fragment)
    }

    private fun deleteSelectedMusic() {
        // Runs only when an item is selected. It removes the first list entry whose markId
        // matches.
        getMusicViewModel().musicInfo.value?.run {
            val musicList = viewModel.draft.musicList
            val it = musicList.iterator()
            while (it.hasNext()) {
                val info = it.next()
                if (info.markId == markId) {
                    musicList.remove(info)
                    // Stops right after the list is changed outside the iterator, so the iterator
                    // is never advanced over the modified list.
                    break
                }
            }
            selectMusic(null)
            viewModel.postStatus(ProjectDraftMusic)
        }
    }

    private fun showFadeFragment() {
        FadeFragment.newInstance().apply {
            // Hands the host's playback listener to the panel before it is shown.
            setPlayerHost(this@MusicFragment.listener)
        }.run {
            showTopFragment(this)
        }
    }

    private fun showNoiseFragment() {
        NoiseFragment.newInstance().apply {
            setPlayerHost(this@MusicFragment.listener)
        }.run {
            showTopFragment(this)
        }
    }

    private fun selectMusic(info: MusicInfo?) {
        // While a panel is open, a request to clear the selection is dropped so the panel keeps
        // its target. For example, a tap on empty list space during fade editing leaves the item
        // selected. A non-null selection always goes through.
        if (requireView().findViewById<FrameLayout>(R.id.topFragment).visibility == View.VISIBLE && info == null) {
            return
        }
        getMusicViewModel().setMusicInfo(info)
    }

    private fun showSpeedFragment() {
        // The speed panel opens only for a selected item. Its listener writes the speed into that
        // item.
        getMusicViewModel().musicInfo.value?.run {
            SpeedFragment.newInstance().apply {
                setListener(MusicSpeedListener(this@run, this@MusicFragment))
            }.run {
                showTopFragment(this)
            }
        }
    }

    private fun showVoiceChangerFragment() {
        VoiceChangerFragment.create().apply {
            setPlayerHost(this@MusicFragment.listener)
        }.run {
            showTopFragment(this)
        }
    }

    private fun showVolumeFragment() {
        VolumeFragment.create().apply {
            setPlayerHost(this@MusicFragment.listener)
        }.run {
            showTopFragment(this)
        }
    }

    override fun getOptionalLayoutId(): Int {
        if (requireView().findViewById<FrameLayout>(R.id.topFragment).visibility == View.VISIBLE) {
            // The top fragment is closed only when it reports -1
            val fragment = currentFragment
            // Any result other than -1, or having no remembered panel, leaves the container open.
            // The method returns 0 on both branches.
            if (fragment?.getOptionalLayoutId() == -1 && fragment != null) {
                hideTopFragment(fragment)
            }
        } else {
            // With no panel open, confirm saves the draft first and then asks the host to leave
            // this screen.
            viewModel.saveDraft()
            listener?.onCancel()
        }
        return 0
    }

    override fun initViews() {
        initView()
        setupMusicList()
        // While loading is true the button shows the pause icon, otherwise the play icon.
        viewModel.loading.observe(viewLifecycleOwner, {
            requireView().findViewById<ImageView>(R.id.btnPlay).setImageResource(if (it) R.drawable.flow_ic_pause else R.drawable.flow_ic_play)
        })
        getMusicViewModel().musicInfo.observe(viewLifecycleOwner, {
            if (it != null) {
                // A selected item lifts the mask over the tool buttons and highlights the row with
                // the same markId. null puts the mask back and clears the highlight.
                requireView().findViewById<View>(R.id.menuMask).visibility = View.GONE
                musicAdapter.selectByMarkId(it.markId)
            } else {
                requireView().findViewById<View>(R.id.menuMask).visibility = View.VISIBLE
                musicAdapter.setSelectedPosition(-1)
            }
        })
        // Starts with no selection, so the tool menu begins masked.
        selectMusic(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        DragHelper.reset()
        // The view model outlives this view, so the selection is cleared here and is not carried
        // into the next time the screen opens.
        getMusicViewModel().setMusicInfo(null)
    }

    private fun getMusicViewModel(): MusicViewModel {
        return sharedMusicViewModel
    }
}

/*
 * Drives a flow-path editing screen on top of a shared player: it puts a FlowPathView into the
 * listener's container and a MagnifierView into its frameLayout, ties the toolbar, the mode radio
 * buttons and three seek bars to the path view, and takes both views out again in onDestroyView.
 * Track data goes from viewModel.draft.trackInfo into the path view, and edits come back through
 * mRevokeAndUndoLiveData. UndoObserver handles those edits: it updates the undo and revoke
 * buttons, writes trackList into the draft, marks the draft as changed and records an undo entry
 * on an IO coroutine. The path view's touch callbacks and mask bitmap drive the magnifier, and
 * loadScenePreview gives it a first-frame snapshot. initView has to run before observeViewModel,
 * because the observers read LiveData that belongs to flowPathView.
 */
package com.dalrivio.veflow.ui.fragment

import android.graphics.Bitmap
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.alvaza.VirtualVideo
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.widget.SeekBarExtView
import com.dalrivio.veflow.R
import com.dalrivio.veflow.apply.CanvasSize
import com.dalrivio.veflow.bean.data.EffectInfo
import com.dalrivio.veflow.bean.info.FilterLiquifyUndo
import com.dalrivio.veflow.bean.type.ProjectDraftFlow
import com.dalrivio.veflow.player.IndexPicker
import com.dalrivio.veflow.ui.fragment.flow.CycleFragment
import com.dalrivio.veflow.utils.computeItemSpacing
import com.dalrivio.veflow.widget.MagnifierView
import com.dalrivio.veflow.widget.ZoomLayout
import com.dalrivio.veflow.widget.flowpath.FlowPathView
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Serves as the click listener for the eight mode radio buttons and as the intercept listener that
 * initView installs on the listener's container.
 */
class FlowFragment : BaseFlowFragment(), View.OnClickListener, ZoomLayout.OnInterceptListener {

    /**
     * Built in initView and added to the listener's container, not to this fragment's layout,
     * which is why onDestroyView removes it by hand.
     */
    private lateinit var flowPathView: FlowPathView
    /**
     * Built in initView after the path view's touch callbacks that use it are set; those callbacks
     * only run on later touch events, so by then it has been assigned.
     */
    private lateinit var magnifierView: MagnifierView

    /**
     * Set by showMenuFragment and never cleared by removeMenuFragment, so it can still point to a
     * removed fragment; getOptionalLayoutId checks the menuFragment frame's visibility before it
     * uses the field.
     */
    private var menuFragment: BaseFragment? = null

    companion object {
        @JvmStatic
        fun newInstance(): FlowFragment = FlowFragment()
    }

    override fun getLayoutId(): Int = R.layout.flow_fragment_flow

    /**
     * Pauses playback, posts the draft as unchanged (the false counterpart of the change flag used
     * by the seek bar and UndoObserver), builds the views and then subscribes.
     */
    override fun initViews() {
        listener?.pausePlayback()
        viewModel.postStatus(ProjectDraftFlow(false))
        initView()
        observeViewModel()
    }

    private fun observeViewModel() {
        viewModel.loading.observe(viewLifecycleOwner, Observer { isLoading ->
            flowPathView.endRailing()
            flowPathView.visibility = if (isLoading) View.INVISIBLE else View.VISIBLE
            val playerButton = requireView().findViewById<ImageView>(R.id.btnPlay)
            playerButton.setImageResource(
                if (isLoading) R.drawable.flow_ic_pause else R.drawable.flow_ic_play
            )
        })

        viewModel.progress.observe(viewLifecycleOwner, Observer { progress ->
            if (progress == 1) {
                val flowInfo = viewModel.draft.trackInfo
                flowPathView.initData(flowInfo)
            }
        })

        // A named observer class is used so its logic can reach the fragment's views and view
        // model from the IO coroutine it starts.
        flowPathView.mRevokeAndUndoLiveData.observe(
            viewLifecycleOwner,
            UndoObserver(this)
        )

        flowPathView.mAnchorLiveData.observe(viewLifecycleOwner, Observer {
            // getOptionalLayoutId compares this label with flow_menu_end_anchor to detect an
            // anchor in progress, so the two strings must stay in step; while anchoring, the
            // operation-mode group is hidden.
            requireView().findViewById<TextView>(R.id.btnAnchor).text =
                if (it) {
                    requireView().findViewById<RadioGroup>(R.id.rgMenu)?.visibility = View.INVISIBLE
                    getString(R.string.flow_menu_end_anchor)
                } else {
                    requireView().findViewById<RadioGroup>(R.id.rgMenu)?.visibility = View.VISIBLE

                    getString(R.string.flow_menu_start_anchor)
                }
        })

        flowPathView.mMaskBitmapLiveData.observe(viewLifecycleOwner, Observer {
            magnifierView.mMaskBitmap = it
        })
    }

    /**
     * Tied to viewLifecycleOwner, so it stops getting values once the fragment's view is
     * destroyed.
     */
    class UndoObserver(private val fragment: FlowFragment) : Observer<Int> {
        override fun onChanged(t: Int?) {
            val flowPathView = fragment.flowPathView
            fragment.apply {
                // The button states are refreshed on every emission, including 0, before the value
                // decides whether anything is saved.
                requireView().findViewById<ImageView>(R.id.btnUndo).isEnabled = flowPathView.isUndo
                requireView().findViewById<ImageView>(R.id.btnRevoke)
                    .isEnabled = flowPathView.isRevoke
                // Empty shares the revoke button's enabled state.
                requireView().findViewById<TextView>(R.id.btnEmpty).isEnabled =
                    flowPathView.isRevoke
            }
            // A value of 0 only refreshes the buttons. Null and every other value go on to persist
            // the track, so emitting 1 saves while emitting 0 does not.
            if (t != null && t == 0) return
            fragment.lifecycleScope.launch(Dispatchers.IO) {
                val draft = fragment.viewModel.draft
                // The undo label reads "increase" when the draft has no liquify data yet and
                // "adjust" when it does.
                val message = if (draft.filterLiquifyInfo.liquify == null) fragment.getString(
                    R.string.flow_undo_increase
                ) + " " + fragment.getString(R.string.flow_undo_flow)
                else fragment.getString(R.string.flow_undo_adjust) + " " + fragment.getString(R.string.flow_undo_flow)
                // The undo snapshot is taken before startTrack and the track copy below change the
                // draft; it is null once createFilterLiquifyUndo has already returned an entry.
                val undo = fragment.createFilterLiquifyUndo(message)
                flowPathView.startTrack(draft)
                // Clearing and refilling keeps the same trackInfo list object while replacing its
                // contents with the path view's current trackList.
                draft.trackInfo.clear()
                draft.trackInfo.addAll(flowPathView.trackList)
                // Loading is read before the change status is posted, so the playback check below
                // uses the value from before this update.
                val value = fragment.viewModel.loading.value
                fragment.viewModel.postStatus(ProjectDraftFlow(true))
                // Only when loading is true and railing mode is selected is playback started.
                // That call is switched to the main thread because this block runs on IO.
                if (value == true) {
                    if (fragment.requireView().findViewById<RadioButton>(R.id.btnRailing).isChecked) {
                        withContext(Dispatchers.Main) {
                            fragment.listener?.startPlayback()
                        }
                    }
                }
                // Recording comes last, after the track has been written into the draft and
                // playback has been started.
                fragment.viewModel.recordAndSave(undo)

            }
        }
    }

    /**
     * Measures btnSports with UNSPECIFIED specs and passes its natural width and the count 6 to
     * computeItemSpacing. Half the result becomes both the start and end margin of all eight mode
     * buttons, so two neighbours end up a full spacing apart; a spacing of 30.7, for example,
     * gives 15.35, which truncates to a 15 px margin on each side.
     */
    private fun adjustButtonMargins() {
        requireView().findViewById<RadioButton>(R.id.btnSports).measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )
        val measuredWidth = requireView().findViewById<RadioButton>(R.id.btnSports).measuredWidth
        // With no attached context the margins are left as the layout set them.
        context?.let {
            val spacing =
                (computeItemSpacing(
                    it,
                    6,
                    measuredWidth
                ) / 2).toInt()
            (requireView().findViewById<RadioButton>(R.id.btnSports).layoutParams as LinearLayout.LayoutParams).apply {
                marginStart = spacing
                marginEnd = spacing
            }
            (requireView().findViewById<RadioButton>(R.id.btnFixed).layoutParams as LinearLayout.LayoutParams).apply {
                marginStart = spacing
                marginEnd = spacing
            }
            (requireView().findViewById<RadioButton>(R.id.btnErase).layoutParams as LinearLayout.LayoutParams).apply {
                marginStart = spacing
                marginEnd = spacing
            }
            (requireView().findViewById<RadioButton>(R.id.btnRailing).layoutParams as LinearLayout.LayoutParams).apply {
                marginStart = spacing
                marginEnd = spacing
            }
            (requireView().findViewById<RadioButton>(R.id.btnSpeed).layoutParams as LinearLayout.LayoutParams).apply {
                marginStart = spacing
                marginEnd = spacing
            }
            (requireView().findViewById<RadioButton>(R.id.btnFreeze).layoutParams as LinearLayout.LayoutParams).apply {
                marginStart = spacing
                marginEnd = spacing
            }
            (requireView().findViewById<RadioButton>(R.id.btnThaw).layoutParams as LinearLayout.LayoutParams).apply {
                marginStart = spacing
                marginEnd = spacing
            }
            (requireView().findViewById<RadioButton>(R.id.btnCycle).layoutParams as LinearLayout.LayoutParams).apply {
                marginStart = spacing
                marginEnd = spacing
            }
        }
    }

    /**
     * Opens the cycle menu as a child fragment; its cancel callback closes whatever menuFragment
     * holds at that moment, which is the cycle fragment after showMenuFragment.
     */
    private fun showCycleFragment() {
        val cycleFragment = CycleFragment.newInstance()
        cycleFragment.setListener(object : IndexPicker {
            override fun getIndex(): Int {
                return 1
            }

            override fun setIndex(index: Int) {}

            override fun onCancel() {
                val fragment = menuFragment
                if (fragment != null) {
                    removeMenuFragment(fragment)
                }
            }
        })
        showMenuFragment(cycleFragment)
    }


    /**
     * Returns an undo entry only while isInitialized is false and sets that flag in the same call.
     * The first call returns a FilterLiquifyUndo with the given message and the result of
     * filterLiquifyInfo.onCopy(), and every later call returns null.
     */
    private fun createFilterLiquifyUndo(message: String): FilterLiquifyUndo? {
        if (!isInitialized) {
            val effectInfoList = java.util.ArrayList<EffectInfo>()
            viewModel.draft.effectInfo?.onCopy()?.let {
                effectInfoList.add(it)
            }
            isInitialized = true
            return FilterLiquifyUndo(
                message,
                viewModel.draft.filterLiquifyInfo.onCopy()
            )
        }
        return null
    }

    /**
     * Builds the two overlay views, binds the controls, starts loading the preview and sets the
     * initial mode and button states; the steps depend on this order.
     */
    private fun initView() {
        flowPathView = FlowPathView(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            mListener = object : FlowPathView.FlowTouchListener {
                // A press turns on magnifier drawing and places it at the touch point, and a move
                // only moves it.
                override fun onTouchDown(x: Float, y: Float) {
                    magnifierView.mIsDraw = true
                    magnifierView.setFactor(x, y)
                }

                override fun onTouchMove(x: Float, y: Float) {
                    magnifierView.setFactor(x, y)
                }

                override fun onTouchUp() {
                    // On release, seekBarScope is synced to the scope the path view now holds: an
                    // mScopeFactor of 0.35 with a max of 100 gives progress 35.
                    magnifierView.mIsDraw = false
                    requireView().findViewById<SeekBarExtView>(R.id.seekBarScope)
                        .setProgress(
                            (flowPathView.mScopeFactor * requireView().findViewById<SeekBarExtView>(
                                R.id.seekBarScope
                            ).max).toInt()
                        )
                }
            }
        }
        // With no listener the path view is still created and used, but it is never added to any
        // container.
        listener?.container?.addView(flowPathView)
        // initData is queued on the view, so it runs once the view is attached and not in the
        // middle of this setup.
        flowPathView.post(Runnable {
            val flowInfo = viewModel.draft.trackInfo
            flowPathView.initData(flowInfo)
        })
        // Routes the container's interception queries to isIntercept, which follows the zoom check
        // box.
        listener?.container?.setInterceptListener(this@FlowFragment)

        bindButtonListeners()
        // Margins are set after the listeners and before the first layout pass.
        adjustButtonMargins()

        // Created before loadScenePreview, whose coroutine writes mShowBitmap into it.
        magnifierView = MagnifierView(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }
        listener?.frameLayout?.addView(magnifierView)

        loadScenePreview()
        // The screen opens in SPORTS mode.
        flowPathView.model = FlowPathView.FlowMode.SPORTS
        // Sets the first enabled states; btnEmpty is updated only by UndoObserver.
        requireView().findViewById<ImageView>(R.id.btnUndo).isEnabled =
            flowPathView.isUndo

        requireView().findViewById<ImageView>(R.id.btnRevoke).isEnabled =
            flowPathView.isRevoke
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Both overlays live in the listener's views, not in this fragment's layout, so they have
        // to be removed here or they would stay after this view is gone.
        listener?.container?.removeView(flowPathView)
        listener?.frameLayout?.removeView(magnifierView)
    }

    private fun bindButtonListeners() {
        // Confirm follows the same path as back handling, and its return value is ignored.
        requireView().findViewById<ImageView>(R.id.btnSure)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    getOptionalLayoutId()
                }

            })
        requireView().findViewById<ImageView>(R.id.btnShrink)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // A visible menu collapses and shows the up arrow; a hidden one expands and
                    // shows the down arrow.
                    if (requireView().findViewById<FrameLayout>(R.id.flMenu).visibility == View.VISIBLE) {
                        requireView().findViewById<FrameLayout>(R.id.flMenu).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.btnShrink)
                            .setImageResource(R.drawable.flow_ic_arrow_up)
                    } else {
                        requireView().findViewById<ImageView>(R.id.btnShrink)
                            .setImageResource(R.drawable.flow_ic_arrow_down)
                        requireView().findViewById<FrameLayout>(R.id.flMenu).visibility =
                            View.VISIBLE
                    }
                }

            })
        requireView().findViewById<ImageView>(R.id.btnPlay)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Toggles on the player's actual isPlaying state, not on any flag kept here.
                    listener?.apply {
                        if (virtualVideoView.isPlaying) {
                            pausePlayback()
                        } else {
                            startPlayback()
                        }
                    }
                }

            })
        requireView().findViewById<ImageView>(R.id.btnUndo)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    flowPathView.undo()
                }

            })
        requireView().findViewById<ImageView>(R.id.btnRevoke)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    flowPathView.revoke()
                }

            })
        // The three operation radio buttons only change flowPathView.operationMode; the current
        // mode sets which of them are visible.
        requireView().findViewById<RadioButton>(R.id.rbAdd)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    flowPathView.operationMode = FlowPathView.OperationMode.ADD
                }

            })
        requireView().findViewById<RadioButton>(R.id.rbMove)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    flowPathView.operationMode = FlowPathView.OperationMode.MOVE
                }

            })
        requireView().findViewById<RadioButton>(R.id.rbAdjust)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    flowPathView.operationMode = FlowPathView.OperationMode.ADJUST
                }

            })
        // All eight mode buttons go to onClick, which resets the panels and applies the chosen
        // mode.
        requireView().findViewById<RadioButton>(R.id.btnSports)
            .setOnClickListener(this)
        requireView().findViewById<RadioButton>(R.id.btnFixed)
            .setOnClickListener(this)
        requireView().findViewById<RadioButton>(R.id.btnErase)
            .setOnClickListener(this)
        requireView().findViewById<RadioButton>(R.id.btnSpeed)
            .setOnClickListener(this)
        requireView().findViewById<RadioButton>(R.id.btnFreeze)
            .setOnClickListener(this)
        requireView().findViewById<RadioButton>(R.id.btnThaw)
            .setOnClickListener(this)
        requireView().findViewById<RadioButton>(R.id.btnCycle)
            .setOnClickListener(this)
        requireView().findViewById<RadioButton>(R.id.btnRailing)
            .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btnEmpty)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    flowPathView.onEmpty()
                }
            })
        requireView().findViewById<TextView>(R.id.btnAnchor)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    flowPathView.railingTrack()
                    flowPathView.operationMode = FlowPathView.OperationMode.ADD
                }

            })
        requireView().findViewById<SeekBarExtView>(R.id.seekBar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // Only user drags change the width, as a fraction of max: progress 40 of 100 sets
                // mWidthFactor to 0.4.
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        flowPathView.mWidthFactor =
                            progress * 1.0f / seekBar.max
                    }
                }

                // The factor preview shows only while a finger is on the bar.
                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    flowPathView.mIsShowFactor = true
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    flowPathView.mIsShowFactor = false
                }

            })
        // Sets the starting position from the path view's current width factor, the reverse of the
        // mapping above.
        requireView().findViewById<SeekBarExtView>(R.id.seekBar)
            .setProgress((flowPathView.mWidthFactor * requireView().findViewById<SeekBarExtView>(R.id.seekBar).max).toInt())
        requireView().findViewById<SeekBarExtView>(R.id.seekBarSpeed)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // Holds the undo taken when a drag starts, so one drag records one entry with the
                // speed from before the drag.
                var preUndo: FilterLiquifyUndo? = null

                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        // Progress maps inversely onto a speed of up to 5, never below 0.1
                        var value = (1 - progress * 1.0f / seekBar.max) * 5
                        // With a max of 100: progress 0 gives 5, progress 50 gives 2.5, and
                        // progress 100 gives 0, which is clamped to 0.1.
                        value = if (value < 0.1f) 0.1f else value
                        viewModel.draft.filterLiquifyInfo.speed = value
                        // Each user change marks the draft as changed and starts playback so
                        // the new speed takes effect.
                        viewModel.postStatus(ProjectDraftFlow(true))
                        listener?.startPlayback()
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    val action =
                        getString(R.string.flow_undo_adjust) + " " + getString(R.string.flow_undo_flow)
                    preUndo = createFilterLiquifyUndo(action)
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    // preUndo can be null here when createFilterLiquifyUndo has already returned
                    // an entry before.
                    viewModel.recordAndSave(preUndo)
                }

            })
        // Inverts the mapping above from the stored speed: 2.5 gives half of the max read here,
        // and 5 gives progress 0.
        requireView().findViewById<SeekBarExtView>(R.id.seekBarSpeed)
            .setProgress(((1 - viewModel.draft.filterLiquifyInfo.speed / 5) * requireView().findViewById<SeekBarExtView>(R.id.seekBar).max).toInt())

        requireView().findViewById<SeekBarExtView>(R.id.seekBarScope)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Scope is progress over max with a floor of 0.01: progress 25 of 100 gives
                    // 0.25, and progress 0 gives 0.01, not zero.
                    if (fromUser) {
                        flowPathView.mScopeFactor =
                            max(
                                progress.toFloat() / seekBar.max,
                                0.01f
                            )
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    flowPathView.mIsShowFactor = true
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    flowPathView.mIsShowFactor = false
                }

            })
        // Sets the starting position from the path view's current scope factor.
        requireView().findViewById<SeekBarExtView>(R.id.seekBarScope)
            .setProgress((flowPathView.mScopeFactor * requireView().findViewById<SeekBarExtView>(R.id.seekBarScope).max).toInt())
    }

    /**
     * Handles confirm and back and always returns 0. An open anchor is finished first. If no menu
     * frame is showing, the draft is saved, the edit is cancelled and the listener is told to
     * cancel; otherwise the open child menu is asked first.
     */
    override fun getOptionalLayoutId(): Int {
        // An anchor in progress is finished first
        if (requireView().findViewById<TextView>(R.id.btnAnchor).visibility == View.VISIBLE && requireView().findViewById<TextView>(
                R.id.btnAnchor
            ).text == getString(R.string.flow_menu_end_anchor)
        ) {
            flowPathView.railingTrack()
            flowPathView.operationMode = FlowPathView.OperationMode.ADD
            return 0
        }

        // saveDraft runs before cancelEdit, so the draft is stored before the edit session is
        // discarded.
        if (requireView().findViewById<FrameLayout>(R.id.menuFragment).visibility != View.VISIBLE) {
            viewModel.saveDraft()
            viewModel.cancelEdit()
            listener?.onCancel()
        } else {
            val fragment = menuFragment
            // Only a result of -1 from the child closes it; any other result leaves the menu open.
            if (fragment != null && fragment.getOptionalLayoutId() == -1) {
                menuFragment?.let {
                    removeMenuFragment(it)
                }
            }
        }
        return 0
    }

    /**
     * Gives the zoom check box's state for every event, whatever the event is.
     */
    override fun isIntercept(ev: MotionEvent): Boolean = requireView().findViewById<CheckBox>(R.id.btnZoom).isChecked

    /**
     * Records the child as the current menu, shows the frame and replaces whatever was in it;
     * commitAllowingStateLoss lets the transaction commit even after the fragment's state has been
     * saved.
     */
    private fun showMenuFragment(
        menuFragment: BaseFragment
    ) {
        this.menuFragment = menuFragment
        val layout = requireView().findViewById<FrameLayout>(R.id.menuFragment)
        layout.visibility = (View.VISIBLE)
        childFragmentManager.beginTransaction().replace(R.id.menuFragment, menuFragment)
            .commitAllowingStateLoss()
    }

    /**
     * Does nothing unless the frame is visible, so a second call for the same fragment does not
     * commit another remove.
     */
    private fun removeMenuFragment(
        menuFragment: BaseFragment
    ) {
        val layout = requireView().findViewById<FrameLayout>(R.id.menuFragment)
        if (layout.visibility == View.VISIBLE) {
            requireView().findViewById<FrameLayout>(R.id.menuFragment).visibility =
                View.GONE

            childFragmentManager.beginTransaction().remove(menuFragment)
                .commitAllowingStateLoss()
        }
    }

    /**
     * Hides every mode panel, the operation group, the anchor button, rbAdjust and the scope row,
     * and turns off the magnifier's point mode. Each branch then shows only what its mode needs,
     * so nothing is left over from the previous mode.
     */
    override fun onClick(v: View) {
        requireView().findViewById<LinearLayout>(R.id.llSpeed).visibility = View.INVISIBLE
        requireView().findViewById<LinearLayout>(R.id.llFreeze).visibility = View.INVISIBLE
        requireView().findViewById<LinearLayout>(R.id.llErase).visibility = View.INVISIBLE
        requireView().findViewById<RadioGroup>(R.id.rgMenu).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.btnAnchor)?.visibility = View.INVISIBLE
        requireView().findViewById<RadioButton>(R.id.rbAdjust)?.visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llScope)?.visibility = View.GONE
        magnifierView.mIsPoint = false
        // SPORTS shows the operations with Adjust and the scope row. FIXED shows the operations
        // without Adjust. RAILING adds Adjust, the anchor button and point mode. ERASE, SPEED,
        // FREEZE and THAW each show only their panel, and CYCLE opens the cycle menu; these five
        // do not change the operation mode.
        when (v.id) {
            R.id.btnSports -> {
                flowPathView.model = FlowPathView.FlowMode.SPORTS
                requireView().findViewById<RadioGroup>(R.id.rgMenu)?.visibility = View.VISIBLE
                requireView().findViewById<RadioButton>(R.id.rbAdjust)?.visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.llScope)?.visibility = View.VISIBLE
                // Setting isChecked in code does not fire rbAdd's click listener, so ADD is also
                // set on the path view directly.
                requireView().findViewById<RadioButton>(R.id.rbAdd).isChecked = true
                flowPathView.operationMode = FlowPathView.OperationMode.ADD
            }

            R.id.btnFixed -> {
                flowPathView.model = FlowPathView.FlowMode.FIXED
                requireView().findViewById<RadioGroup>(R.id.rgMenu)?.visibility = View.VISIBLE
                requireView().findViewById<RadioButton>(R.id.rbAdd).isChecked = true
                flowPathView.operationMode = FlowPathView.OperationMode.ADD
            }

            R.id.btnErase -> {
                flowPathView.model = FlowPathView.FlowMode.ERASE
                requireView().findViewById<LinearLayout>(R.id.llErase).visibility = View.VISIBLE
            }

            R.id.btnRailing -> {
                flowPathView.model = FlowPathView.FlowMode.RAILING
                requireView().findViewById<RadioGroup>(R.id.rgMenu)?.visibility =
                    View.VISIBLE
                requireView().findViewById<RadioButton>(R.id.rbAdd).isChecked = true
                flowPathView.operationMode = FlowPathView.OperationMode.ADD
                requireView().findViewById<RadioButton>(R.id.rbAdjust)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.btnAnchor)?.visibility = View.VISIBLE
                magnifierView.mIsPoint = true
            }

            R.id.btnSpeed -> {
                flowPathView.model = FlowPathView.FlowMode.DEFAULT
                requireView().findViewById<LinearLayout>(R.id.llSpeed).visibility = View.VISIBLE
            }

            R.id.btnThaw -> {
                flowPathView.model = FlowPathView.FlowMode.THAW
                // THAW and FREEZE share the llFreeze panel and differ only in the mode they give
                // the path view.
                val llFreeze = requireView().findViewById<LinearLayout>(R.id.llFreeze)
                llFreeze?.let {
                    it.visibility = View.VISIBLE
                }
            }

            R.id.btnFreeze -> {
                flowPathView.model = FlowPathView.FlowMode.FREEZE
                val llFreeze = requireView().findViewById<LinearLayout>(R.id.llFreeze)
                llFreeze?.let {
                    it.visibility = View.VISIBLE
                }
            }

            R.id.btnCycle -> {
                flowPathView.model = FlowPathView.FlowMode.DEFAULT
                showCycleFragment()
            }
        }
    }

    /**
     * Stops early when the draft has no scene. Otherwise it renders time 0 of a VirtualVideo built
     * from scene.copy() into a bitmap on an IO coroutine and gives the bitmap to the magnifier.
     * release runs in finally, so the VirtualVideo is released even when getSnapshot throws.
     */
    private fun loadScenePreview() {
        val scene = viewModel.draft.mediaInfo.scene ?: return
        lifecycleScope.launch(Dispatchers.IO) {
            val virtualVideo = VirtualVideo().apply {
                addScene(scene.copy())
            }
            // Snapshot bitmap keeps the canvas aspect ratio with its longer side at 720
            var mBitmap = CanvasSize.aspectRatio.let { ratio ->
                if (ratio > 1) {
                    Bitmap.createBitmap(
                        720,
                        (720 / ratio).toInt(),
                        Bitmap.Config.ARGB_8888
                    )
                } else {
                    Bitmap.createBitmap(
                        (720 * ratio).toInt(),
                        720,
                        Bitmap.Config.ARGB_8888
                    )
                }
            }
            try {
                virtualVideo.getSnapshot(requireContext(), 0f, mBitmap)
                magnifierView.mShowBitmap = mBitmap
            } finally {
                virtualVideo.release()
            }
        }
    }
}

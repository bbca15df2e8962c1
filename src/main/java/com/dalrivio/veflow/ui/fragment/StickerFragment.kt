/*
 * Runs the sticker editing panel of the video editor: a horizontal list of the draft's stickers, a
 * DragView overlay placed on the player container for moving and rotating the selected sticker,
 * and buttons for add, copy, mirror, reset, delete, animation and style. The selected sticker
 * lives in the activity-scoped StickerViewModel. Actions change that value or the draft's
 * stickerList, and the stickerInfo observer in initViews then syncs the menu mask, the overlay,
 * the list highlight and any open top panel. Edits reach the timeline through TimelineApplier
 * before the player is refreshed. Undo snapshots are taken before a change and passed to
 * flowViewModel.recordAndSave after it.
 */
package com.dalrivio.veflow.ui.fragment

import android.annotation.SuppressLint
import android.graphics.Matrix
import android.graphics.RectF
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.alvaza.models.FlipType
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.helper.initLinear
import com.dalrivio.veflow.R
import com.dalrivio.veflow.apply.CanvasSize
import com.dalrivio.veflow.apply.TimelineApplier
import com.dalrivio.veflow.bean.data.StickerInfo
import com.dalrivio.veflow.bean.info.StickerUndo
import com.dalrivio.veflow.bean.type.AnimType
import com.dalrivio.veflow.helper.DragHelper
import com.dalrivio.veflow.ui.adapter.BaseInfoAdapter
import com.dalrivio.veflow.ui.fragment.sticker.StickerAnimFragment
import com.dalrivio.veflow.ui.fragment.sticker.StyleFragment
import com.dalrivio.veflow.viewmodel.StickerViewModel
import com.dalrivio.veflow.widget.DragView

/**
 * 贴纸
 */
class StickerFragment : BaseFlowFragment() {

    companion object {

        @JvmStatic
        fun create(): StickerFragment {
            return StickerFragment()
        }
    }

    /**
     * Obtained from the activity's ViewModelProvider, so anything else in the same activity that
     * asks for StickerViewModel gets this same instance and sees the same selected sticker.
     */
    private val viewModel by lazy {
        ViewModelProvider(requireActivity()).get(StickerViewModel::class.java)
    }

    private lateinit var stickerAdapter: BaseInfoAdapter<StickerInfo>
    private lateinit var dragView: DragView
    /**
     * Set only by onAddSticker. While true, the next null selection does not close the top panel;
     * the observer clears it after handling that null.
     */
    private var suppressUpdate: Boolean = false

    private var gestureDetector: GestureDetector? = null
    /**
     * The child fragment currently shown in the topFragment container; it is kept after detaching,
     * so it may refer to a fragment that is no longer attached.
     */
    private var topFragment: BaseFragment? = null

    /**
     * commitAllowingStateLoss lets the replace go through even after the activity saved its state,
     * at the cost of the change being lost on restore; the play button is hidden while a panel
     * covers the editor.
     */
    private fun attachTopFragment(fragment: BaseFragment) {
        topFragment = fragment
        requireView().findViewById<FrameLayout>(R.id.topFragment).visibility = View.VISIBLE
        childFragmentManager.beginTransaction().replace(R.id.topFragment, fragment)
            .commitAllowingStateLoss()
        requireView().findViewById<ImageView>(R.id.btnPlay).visibility = View.INVISIBLE
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun detachTopFragment(fragment: BaseFragment) {
        if (requireView().findViewById<FrameLayout>(R.id.topFragment).visibility == View.VISIBLE) {
            requireView().findViewById<FrameLayout>(R.id.topFragment).visibility = View.GONE
            childFragmentManager.beginTransaction().remove(fragment)
                .commitAllowingStateLoss()
        }
        requireView().findViewById<ImageView>(R.id.btnPlay).visibility = View.VISIBLE
        stickerAdapter.notifyDataSetChanged()
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.tvTitle).text =
            this.getString(R.string.flow_menu_sticker)
        requireView().findViewById<ImageView>(R.id.btnSure).setOnClickListener { getOptionalLayoutId() }
        requireView().findViewById<ImageView>(R.id.btnPlay).setOnClickListener {
            val listener = this.listener ?: return@setOnClickListener
            if (listener.virtualVideoView.isPlaying) {
                listener.pausePlayback()
            } else {
                listener.startPlayback()
            }
        }
        requireView().findViewById<ImageView>(R.id.btnAdd).setOnClickListener { onAddSticker() }

        // The overlay is created here and added to the host's container rather than to this
        // fragment's layout, so onDestroyView must remove it explicitly.
        dragView = DragView(context, null)
        dragView.layoutParams = LinearLayout.LayoutParams(-1, -1)
        listener?.container?.addView(dragView)
        DragHelper.attachDragView(dragView)
        dragView.setListener(object : DragView.OnDragListener {
            // When isDoubleClick is false the tap is hit-tested against every sticker; otherwise
            // taps are counted and two within 300 ms open the style panel.
            override fun onClick(isDoubleClick: Boolean, x: Float, y: Float) {
                if (!isDoubleClick) {
                    var flag: StickerInfo? = null
                    // topmost sticker first
                    for (info in flowViewModel.draft.stickerList.reversed()) {
                        // showRectF and the tap are both in canvas-normalised units (0..1).
                        // Rotating the tap by -angle about the rect centre undoes the sticker's
                        // rotation, so an axis-aligned contains check works. Example: on a
                        // 1080x1920 canvas, a tap at (540, 960) becomes (0.5, 0.5) before mapping.
                        val rectF = info.showRectF
                        val matrix = Matrix()
                        matrix.setRotate(
                            -info.angle,
                            rectF.centerX(),
                            rectF.centerY()
                        )
                        val floats = floatArrayOf(x / getWidth(), y / getHeight())
                        val dst = FloatArray(2)
                        matrix.mapPoints(dst, floats)
                        if (rectF.contains(dst[0], dst[1])) {
                            flag = info
                            break
                        }
                    }

                    // Cleared so the next double-click sequence starts counting afresh, without the
                    // 300 ms limit.
                    lastClickTime = 0
                    clickCount = 0
                    // flag stays null when no sticker contains the tap, which clears the
                    // selection.
                    selectSticker(flag)
                } else {
                    // A zero lastClickTime lets the first click count at once. Trace: click at
                    // t=1000 gives count 1; a click at t=1200 (200 ms later) gives count 2, opens
                    // the editor and resets to 0. A click at t=1500 instead would set count to 0
                    // without counting itself, though it still restarts the 300 ms window.
                    if (System.currentTimeMillis() - lastClickTime < 300 || lastClickTime == 0L) {
                        ++clickCount
                        if (clickCount >= 2) {
                            clickCount = 0
                            onEdit()
                        }
                    } else {
                        clickCount = 0
                    }

                    lastClickTime = System.currentTimeMillis()
                }
            }

            private var lastClickTime = 0L
            private var clickCount = 0

            override fun onEdit() {
                showStylePanel()
            }

            override fun onDelete() {
                deleteSticker()
            }

            override fun onAlign(align: Int) {

            }

            // Filled on touch down and consumed on touch up, so one drag gesture records a single
            // undo entry.
            private var undoInfo: StickerUndo? = null
            override fun onTouchDown() {
                // force is false, so once isInitialized is set this yields null and recordAndSave
                // in onTouchUp receives null.
                undoInfo = createStickerUndo(
                    getString(R.string.flow_undo_adjust) + " " + getString(R.string.flow_menu_sticker),
                    false
                )
            }

            private val rect = RectF()
            // Pixel coordinates from the overlay are divided by the canvas size before snapping.
            // Example: left 270 on a 1080-wide canvas is stored as 0.25. The new angle and rect
            // are written straight into the selected sticker, and true is always returned.
            override fun onRectChange(newRect: RectF?, angle: Float): Boolean {
                if (newRect != null) {
                    rect.set(
                        newRect.left / getWidth(), newRect.top / getHeight(), newRect.right / getWidth(),
                        newRect.bottom / getHeight()
                    )
                    DragHelper.snapToCenter(rect)
                    rect.set(rect)
                    viewModel.stickerInfo.value?.let {
                        it.angle = angle
                        it.showRectF.set(rect)
                    }
                    refreshPreview()
                }

                return true
            }

            override fun onTouchUp() {
                DragHelper.resetBorderLines()
                flowViewModel.recordAndSave(undoInfo)
            }

            override fun getWidth(): Float {
                return CanvasSize.width
            }

            override fun getHeight(): Float {
                return CanvasSize.height
            }

            override fun onClickOther(index: Int) {

            }
        })

        requireView().findViewById<ImageView>(R.id.btnEdit).setOnClickListener {
            showStylePanel()
        }

        requireView().findViewById<ImageView>(R.id.btnCopy).setOnClickListener {
            copySticker()
        }
        requireView().findViewById<ImageView>(R.id.btnMirroring).setOnClickListener {
            // Mirroring needs a selected sticker; with none, nothing is recorded.
            val stickerInfo = viewModel.stickerInfo.value
            if (stickerInfo != null) {
                // The forced snapshot is taken before flipType changes, so the undo entry holds
                // the pre-flip state.
                val undoInfo = createStickerUndo(
                    getString(R.string.flow_undo_adjust) + " " + getString(R.string.flow_menu_sticker),
                    true
                )
                // Toggles: NONE becomes HORIZONTAL, and any other flip type, including any
                // vertical one, goes back to NONE.
                when (stickerInfo.flipType) {
                    FlipType.FLIP_TYPE_NONE -> {
                        stickerInfo.flipType = FlipType.FLIP_TYPE_HORIZONTAL
                    }

                    else -> {
                        stickerInfo.flipType = FlipType.FLIP_TYPE_NONE
                    }
                }
                refreshPreview()
                flowViewModel.recordAndSave(undoInfo)
            }
        }

        requireView().findViewById<ImageView>(R.id.btnReset).setOnClickListener {
            // Unlike mirroring, the reset snapshot and recordAndSave run even when no sticker is
            // selected.
            val undoInfo = createStickerUndo(
                getString(R.string.flow_undo_reset) + " " + getString(R.string.flow_menu_sticker),
                true
            )
            viewModel.stickerInfo.value?.onReset()
            refreshPreview()
            flowViewModel.recordAndSave(undoInfo)
        }
        requireView().findViewById<ImageView>(R.id.btnDelete).setOnClickListener {
            val undoInfo = createStickerUndo(
                getString(R.string.flow_undo_delete) + " " + getString(R.string.flow_menu_sticker),
                true
            )
            deleteSticker()
            flowViewModel.recordAndSave(undoInfo)
        }

        requireView().findViewById<ImageView>(R.id.btnAnim).setOnClickListener {
            // Opened without the topFragment visibility check that showStylePanel makes, so it
            // replaces whatever panel is already in the container.
            val fragment = StickerAnimFragment.newInstance()
            fragment.setPlayerHost(listener)
            attachTopFragment(fragment)
        }
        requireView().findViewById<RecyclerView>(R.id.rvAdded).setOnClickListener {
            selectSticker(null)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initAdapter() {
        // The adapter is given the draft's list itself, so adds and removes on stickerList are
        // what the list shows after a redraw.
        stickerAdapter = BaseInfoAdapter(flowViewModel.draft.stickerList)
        stickerAdapter.setOnItemClickListener { _, _, position ->
            val stickerInfo = stickerAdapter.getItem(position)
            selectSticker(stickerInfo)
        }
        requireView().findViewById<RecyclerView>(R.id.rvAdded)
            .initLinear(stickerAdapter, requireContext(), 0)

        gestureDetector =
            GestureDetector(requireContext(), object : GestureDetector.OnGestureListener {
                override fun onDown(e: MotionEvent): Boolean {
                    return false
                }

                override fun onShowPress(e: MotionEvent) {

                }

                override fun onScroll(
                    e1: MotionEvent,
                    e2: MotionEvent,
                    distanceX: Float,
                    distanceY: Float
                ): Boolean {

                    return false
                }

                // A tap that reaches the list's own touch handling clears the current selection;
                // every callback returns false and consumes nothing.
                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    if (viewModel.stickerInfo.value != null) {
                        selectSticker(null)
                    }
                    return false
                }

                override fun onLongPress(e: MotionEvent) {
                }

                override fun onFling(
                    e1: MotionEvent,
                    e2: MotionEvent,
                    velocityX: Float,
                    velocityY: Float
                ): Boolean {


                    return false
                }
            })
        requireView().findViewById<RecyclerView>(R.id.rvAdded)
            .setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    // Returning false leaves normal RecyclerView scrolling and item clicks intact;
                    // the detector only observes the events.
                    if (v is RecyclerView) {
                        gestureDetector?.onTouchEvent(event)
                    }
                    return false
                }
            })
    }


    private fun onAddSticker() {
        // suppressUpdate is raised before the null selection so that clearing the selection does
        // not close a panel, and the style panel then opens with no sticker selected.
        listener?.pausePlayback()
        suppressUpdate = true
        viewModel.setStickerInfo(null)
        showStylePanel()
    }

    private fun copySticker() {
        val info = viewModel.stickerInfo.value ?: return
        // The copy is applied to the timeline before it is appended, and appending puts it at the
        // end of the list, which the canvas hit-test checks first.
        val copy = info.onCopy()
        TimelineApplier.updateSticker(listener?.virtualVideo, copy)
        flowViewModel.draft.stickerList.add(copy)
        selectSticker(copy)
    }

    private fun deleteSticker() {
        val info = viewModel.stickerInfo.value ?: return
        // The timeline entry goes first, then only the first list item with the same markId is
        // removed, then the selection is cleared.
        TimelineApplier.removeSticker(listener?.virtualVideo, info)
        listener?.virtualVideoView?.refresh()
        flowViewModel.draft.stickerList.iterator().also {
            while (it.hasNext()) {
                val next = it.next()
                if (next.markId == info.markId) {
                    it.remove()
                    break
                }
            }
        }
        selectSticker(null)
    }

    private fun showStylePanel() {
        // Prevents stacking a second panel when one is already open, for example on a double tap
        // while the style panel is up.
        if (requireView().findViewById<FrameLayout>(R.id.topFragment).visibility == View.VISIBLE) {
            return
        }
        val fragment = StyleFragment.create()
        fragment.setPlayerHost(listener)
        attachTopFragment(fragment)
    }

    private fun selectSticker(info: StickerInfo?) {
        viewModel.setStickerInfo(info)
    }

    private fun refreshPreview() {
        // Re-applies the selected sticker, which may be null, to the timeline, then redraws the
        // player and the drag overlay so they match its new rect, angle or flip.
        TimelineApplier.refreshSticker(listener?.virtualVideo, viewModel.stickerInfo.value, true)
        listener?.virtualVideoView?.refresh()
        DragHelper.refreshDragView()
    }


    private fun createStickerUndo(title: String, force: Boolean): StickerUndo? {
        // Without force, a snapshot is made only while isInitialized is false; the first snapshot
        // sets it. Each sticker is copied with onCopy, so later edits to the live list do not
        // alter the snapshot.
        if (isInitialized && !force) {
            return null
        }

        val list = flowViewModel.draft.stickerList.map {
            it.onCopy()
        }

        isInitialized = true
        return StickerUndo(title, list.toMutableList())
    }

    /**
     * Used as the confirm/back handler. With a panel open, it asks that panel first and detaches
     * it only if the panel answers View.NO_ID. Otherwise it saves the draft and closes this
     * editor. It returns 0 on every path.
     */
    override fun getOptionalLayoutId(): Int {
        if (requireView().findViewById<FrameLayout>(R.id.topFragment).visibility == View.VISIBLE) {
            val fragment = this.topFragment
            if (fragment != null && fragment.getOptionalLayoutId() == View.NO_ID) {
                detachTopFragment(fragment)
            }
            return 0
        }
        flowViewModel.saveDraft()
        listener?.onCancel()
        return 0
    }

    /**
     * The view model outlives this view because it is activity-scoped, so the selection is cleared
     * here as well as the overlay and DragHelper state.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        listener?.container?.removeView(dragView)
        DragHelper.reset()
        viewModel.setStickerInfo(null)
        dragView.recycler()
    }

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_sticker
    }

    override fun initViews() {
        // initView must run first: it creates dragView, which the loading observer uses, and
        // initAdapter creates stickerAdapter, which the selection observer uses.
        initView()
        initAdapter()
        flowViewModel.loading.observe(viewLifecycleOwner, {
            // While loading is true, the overlay is hidden so it cannot be dragged.
            dragView.visibility = if (it) View.INVISIBLE else View.VISIBLE
            requireView().findViewById<ImageView>(R.id.btnPlay).setImageResource(
                if (it) R.drawable.flow_ic_pause else
                    R.drawable.flow_ic_play
            )
        })

        viewModel.stickerInfo.observe(viewLifecycleOwner, {
            if (it != null) {
                requireView().findViewById<View>(R.id.menuMask).visibility = View.GONE
                DragHelper.setStickerInfo(it)
                // With an in-animation, the player seeks to that animation's cycleDuration when
                // isKok is set, otherwise to its animDuration.
                it.getAnim(AnimType.TYPE_IN)?.let { animInfo->
                    listener?.virtualVideoView?.seekTo(
                        if (animInfo.isKok) animInfo.cycleDuration else
                            animInfo.animDuration
                    )
                }


                stickerAdapter.selectByMarkId(it.markId)
            } else {
                requireView().findViewById<View>(R.id.menuMask).visibility = View.VISIBLE
                // An empty rect removes the selection frame from the overlay.
                dragView.showRect = RectF()
                DragHelper.setStickerInfo(null)
                stickerAdapter.setSelectedPosition(-1)
                if (!suppressUpdate) {
                    if (requireView().findViewById<FrameLayout>(R.id.topFragment).visibility == View.VISIBLE) {
                        val pair = this.topFragment
                        if (pair != null) {
                            // An open panel is closed only when it reports View.NO_ID, the same
                            // rule getOptionalLayoutId applies.
                            if (pair.getOptionalLayoutId() == View.NO_ID) {
                                detachTopFragment(pair)
                            }
                        }
                    }
                }
                suppressUpdate = false
            }
        })

        // Starts every opening with nothing selected, so the observer runs its null branch and
        // shows the menu mask.
        selectSticker(null)
    }
}

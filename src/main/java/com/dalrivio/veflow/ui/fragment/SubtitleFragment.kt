/*
 * Runs subtitle editing over a video preview. It keeps a horizontal list of the draft's subtitles,
 * a DragView placed in the host container for moving and rotating the selected caption, and a
 * child panel for the style tabs. Selection goes through SubtitleViewModel.selectedInfo. Its
 * observer toggles the menu mask, binds DragHelper, seeks the preview and highlights the list
 * item. Each edit takes a SubtitleUndo snapshot from createUndoRecord before the change and passes
 * it to viewModel.recordAndSave after the change; the isInitialized flag decides whether a
 * snapshot is taken at all.
 */
package com.dalrivio.veflow.ui.fragment

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Matrix
import android.graphics.RectF
import android.text.TextUtils
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.helper.initLinear
import com.dalrivio.veflow.R
import com.dalrivio.veflow.apply.CanvasSize
import com.dalrivio.veflow.bean.data.SubtitleInfo
import com.dalrivio.veflow.bean.info.SubtitleUndo
import com.dalrivio.veflow.bean.type.AnimType
import com.dalrivio.veflow.helper.DragHelper
import com.dalrivio.veflow.ui.adapter.BaseInfoAdapter
import com.dalrivio.veflow.ui.fragment.subtitle.SubtitleAllFragment
import com.dalrivio.veflow.viewmodel.SubtitleViewModel
import com.dalrivio.veflow.widget.DragView

/**
 * 字幕
 */
class SubtitleFragment : BaseFlowFragment() {
    override fun getLayoutId(): Int = R.layout.flow_fragment_subtitle

    companion object {
        @JvmStatic
        fun newInstance(): SubtitleFragment {
            return SubtitleFragment()
        }
    }

    /**
     * Child panel now shown in topFragment. showFragment hides it before showing another, and back
     * handling and deselection ask it through getOptionalLayoutId whether it may close.
     */
    private var currentFragment: BaseFragment? = null

    /*
    * 字幕特殊效果
    * */
    private var subtitleAllFragment: SubtitleAllFragment? = null

    /*
     * 字幕横向列表
     * */
    private lateinit var mSubtitleAdapter: BaseInfoAdapter<SubtitleInfo>

    /**
     * Only watches touches on the added-subtitles list to catch single taps.
     */
    private var gestureDetector: GestureDetector? = null

    /**
     * Reveals the topFragment container and hides the play button while a panel is open. A
     * fragment not yet added gets a remove transaction, then an add-and-show transaction.
     */
    private fun showFragment(fragment: BaseFragment) {
        currentFragment?.let {
            childFragmentManager.beginTransaction().hide(it).commitAllowingStateLoss()
        }
        val topLayout = requireView().findViewById<FrameLayout>(R.id.topFragment)
        topLayout.visibility = View.VISIBLE
        if (fragment.isAdded) {
            childFragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss()
        } else {
            childFragmentManager.beginTransaction().remove(fragment)
                .commitAllowingStateLoss()
            childFragmentManager.beginTransaction()
                .add(R.id.topFragment, fragment).show(fragment).commitAllowingStateLoss()
        }
        requireView().findViewById<ImageView>(R.id.btnPlay)
            .visibility = View.INVISIBLE
        currentFragment = fragment
    }
    /*
     * 打开字幕编辑面板
     * */
    private fun openPanel(
        index: Int,
    ) {
        // The panel is created once and reused. Each open re-selects the tab and rebinds the
        // player host. The buttons below use tab 0 for style, 1 bubble, 2 flower, 3 anim and 5
        // position.
        if (subtitleAllFragment == null) {
            subtitleAllFragment = SubtitleAllFragment.newInstance()
        }
        subtitleAllFragment?.apply {
            selectTab(index)
            showFragment(this)
            setPlayerHost(this@SubtitleFragment.listener)
        }

    }

    /*
     * 关闭编辑面板
     * */
    @SuppressLint("NotifyDataSetChanged")
    private fun hideFragment(fragment: BaseFragment) {
        // Hides the container only when it is visible. The play button, list refresh and draft
        // save happen on every call, because panel edits may have changed captions shown in the
        // list.
        val topLayout = requireView().findViewById<FrameLayout>(R.id.topFragment)
        if (topLayout.visibility == View.VISIBLE) {
            requireView().findViewById<FrameLayout>(R.id.topFragment)
                .visibility = View.GONE
            childFragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss()
        }
        requireView().findViewById<ImageView>(R.id.btnPlay)
            .visibility = View.VISIBLE
        mSubtitleAdapter.notifyDataSetChanged()
        viewModel.saveDraft()

    }


    @SuppressLint("ClickableViewAccessibility")
    private fun initSubtitleList() {
        // The adapter wraps the draft's own list, so adds and removes on
        // viewModel.draft.subtitleList show after a notify.
        mSubtitleAdapter = BaseInfoAdapter(
            viewModel.draft.subtitleList,
        )
        mSubtitleAdapter.setOnItemClickListener { _, _, index ->
            selectSubtitle(mSubtitleAdapter.getItem(index))
        }
        requireView().findViewById<RecyclerView>(R.id.rvAdded)
            .initLinear(mSubtitleAdapter, requireContext(), 0)
        gestureDetector = GestureDetector(requireContext(), object : GestureDetector.OnGestureListener {
            override fun onDown(e: MotionEvent?): Boolean {
                return false
            }

            override fun onShowPress(e: MotionEvent?) {
            }

            // A tap on the list clears any current selection. Item clicks go through the adapter
            // listener above.
            override fun onSingleTapUp(e: MotionEvent?): Boolean {
                if (subtitleViewModel.selectedInfo.value != null)
                    selectSubtitle(null)
                return false
            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
                return false
            }

            override fun onLongPress(e: MotionEvent?) {
            }

            override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
                return false
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rvAdded).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                if (view is RecyclerView) {
                    gestureDetector?.onTouchEvent(event)
                }
                // Returning false lets the RecyclerView still scroll and deliver item clicks; the
                // detector only observes.
                return false
            }
        })

    }

    /**
     * Scoped to the activity, so it outlives this fragment's view. That is why onDestroyView
     * clears the selection.
     */
    private val subtitleViewModel: SubtitleViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SubtitleViewModel::class.java)
    }
    private fun addNewSubtitle() {
        listener?.pausePlayback()
        // The snapshot is taken before the new item is appended, so undoing it restores the list
        // without the new subtitle.
        val undo = createUndoRecord(
            getString(R.string.flow_undo_increase)
                    + " " + getString(R.string.flow_menu_subtitle)
        )

        val info = SubtitleInfo()
        info.init(
            listener?.virtualVideo,
            listener?.virtualVideoView,
            getString(R.string.flow_subtitle_hint)
        )

        viewModel.draft.subtitleList.add(info)
        subtitleViewModel.setSelectedInfo(info)
        DragHelper.setSubtitleInfo(info)
        DragHelper.showKeyboard()
        // The new caption spans the whole draft, from 0 to viewModel.draft.duration.
        info.captionExtObject.setTimeline(0f, viewModel.draft.duration)
        info.captionExtObject.refreshMeasuring()

        viewModel.recordAndSave(undo)

        // One-shot listener that removes itself on the first keyboard hide. If the caption is
        // still empty, the subtitle is deleted. When a snapshot was made, history is cleared and
        // isInitialized reset, so the next edit snapshots again.
        DragHelper.setKeyboardListener(object : DragHelper.KeyboardListener {
            override fun onKeyboardHidden() {
                DragHelper.setKeyboardListener(null)
                if (TextUtils.isEmpty(info.captionExtObject.text)) {
                    deleteCurrentSubtitle()
                    undo?.let {
                        viewModel.clearHistory()
                        isInitialized = false
                    }
                }
            }

            override fun onKeyboardShown() {
            }
        })
    }

    /**
     * No-op when nothing is selected. Otherwise it removes the caption's render object, refreshes
     * the preview and drops the list entry with the same markId, then clears the selection.
     */
    private fun deleteCurrentSubtitle() {
        subtitleViewModel.selectedInfo.value?.let {
            it.captionExtObject.removeListLiteObject()
            listener?.virtualVideoView?.refresh()
            val subtitleList = viewModel.draft.subtitleList
            for (item in subtitleList) {
                if (item.markId == it.markId) {
                    subtitleList.remove(item)
                    // Only the first match is removed. Breaking right after the removal keeps the
                    // for-each iterator from advancing over a modified list, which would throw
                    // ConcurrentModificationException.
                    break
                }
            }
            selectSubtitle(null)
        }
    }

    private fun selectSubtitle(
        info: SubtitleInfo?
    ) {
        info?.let {
            val captionExtObject = it.captionExtObject
            // Rebinds the caption to the current virtual video before publishing it, so later
            // refresh calls render into the live preview.
            captionExtObject?.setVirtualVideo(
                listener?.virtualVideo, listener?.virtualVideoView
            )
        }
        subtitleViewModel.setSelectedInfo(info)
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.tvTitle)
            .setText(R.string.flow_menu_subtitle)
        requireView().findViewById<ImageView>(R.id.btnSure)
            .setOnClickListener {
                // The confirm button reuses the back logic; its return value is ignored.
                getOptionalLayoutId()
            }
        requireView().findViewById<ImageView>(R.id.btnPlay)
            .setOnClickListener {

                listener?.run {
                    if (virtualVideoView.isPlaying) pausePlayback()
                    else startPlayback()
                }
            }

        requireView().findViewById<ImageView>(R.id.btnAdd)
            .setOnClickListener {
                addNewSubtitle()
            }
        // Added to the host container so it lies over the preview. It is kept in mDragView for the
        // loading toggle, rect clearing and recycling.
        val dragView = DragView(context, null)
        dragView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        this.mDragView = dragView
        listener?.container
            ?.addView(dragView)

        DragHelper.linkDragView(dragView)
        dragView.setListener(object : DragView.OnDragListener {
            // Listener state: rect is reused for normalized bounds, lastClickTime and clickCount
            // detect double clicks, and undo holds the snapshot from touch-down.
            private val rect = RectF()
            private var lastClickTime = 0L
            private var clickCount = 0
            private var undo: SubtitleUndo? = null
            override fun onClickOther(type: Int) {
            }

            override fun onAlign(align: Int) {
            }

            override fun onRectChange(rectF: RectF?, rotation: Float): Boolean {
                rectF?.let {
                    // Converts pixel bounds to canvas fractions. For example, left 270 on a
                    // 1080-wide canvas becomes 0.25. DragHelper then snaps the result before it is
                    // applied with the rotation.
                    rect.set(
                        it.left / getWidth(),
                        it.top / getHeight(),
                        it.right / getWidth(),
                        it.bottom / getHeight()
                    )
                    rect.let {
                        DragHelper.snapToCenter(it)
                        rect.set(it)
                    }

                    subtitleViewModel.selectedInfo.value?.run {
                        this.captionExtObject.rotateCaption = rotation
                        this.captionExtObject.refreshShowRectF(rect, true)
                        this.captionExtObject.refresh(false, false)
                    }
                }
                return true
            }
            // Clicks outside the selected rect hit-test every caption, later list entries first.
            // The point is rotated by the negative caption rotation around the rect centre, which
            // undoes the rotation so an axis-aligned contains check works.
            override fun onClick(inRect: Boolean, x: Float, y: Float) {
                if (!inRect) {
                    var selectedInfo: SubtitleInfo? = null
                    for (info in viewModel.draft.subtitleList.reversed()) {
                        val currentRect = info.captionExtObject.showRectF
                        val matrix = Matrix()
                        matrix.setRotate(
                            -info.captionExtObject.rotateCaption,
                            currentRect.centerX(),
                            currentRect.centerY()
                        )
                        val pts = floatArrayOf(x / getWidth(), y / getHeight())
                        matrix.mapPoints(pts)
                        if (currentRect.contains(pts[0], pts[1])) {
                            selectedInfo = info
                            break
                        }
                    }
                    // Zeroing lastClickTime sends the next in-rect click to the counting branch
                    // whatever delay follows.
                    lastClickTime = 0
                    clickCount = 0
                    selectSubtitle(selectedInfo)
                    return
                }
                // 两次点击间隔小于 300ms 时进入编辑
                val time = System.currentTimeMillis() - lastClickTime
                // A click 300 ms or more after the previous one resets the count to one, counting
                // itself. Otherwise the count grows, and the second counted click opens
                // the editor.
                lastClickTime = if (time >= 300 && lastClickTime != 0L) {
                    clickCount = 1
                    System.currentTimeMillis()
                } else {
                    // Example after a reset: a click at t=1000 makes the count 1. A click at
                    // t=1200 has an interval of 200, under 300, so the count reaches 2, the editor
                    // opens and the count returns to 0.
                    clickCount += 1
                    if (clickCount >= 2) {
                        clickCount = 0
                        onEdit()
                    }
                    System.currentTimeMillis()
                }
            }



            override fun onDelete() {
                deleteCurrentSubtitle()
            }

            override fun onEdit() {
                DragHelper.showKeyboard()
            }

            override fun onTouchDown() {
                // May be null when isInitialized is already set, since no modify flag is passed.
                undo = createUndoRecord(
                    getString(R.string.flow_undo_adjust)
                            + " " + getString(R.string.flow_menu_subtitle)
                )
            }

            override fun onTouchUp() {
                // Clears snap guide lines, then records the touch-down snapshot together with the
                // final position.
                DragHelper.resetBorderLines()
                viewModel.recordAndSave(undo)
            }

            // Canvas size is the divisor for normalizing rects and click points.
            override fun getWidth(): Float = CanvasSize.width
            override fun getHeight(): Float = CanvasSize.height

        })

        requireView().findViewById<ImageView>(R.id.btnKeyboard)
            .setOnClickListener {
                DragHelper.showKeyboard()
            }

        requireView().findViewById<ImageView>(R.id.btnBubble)
            .setOnClickListener {
                openPanel(1)
            }
        requireView().findViewById<ImageView>(R.id.btnPosition)
            .setOnClickListener {
                openPanel(5)
            }
        requireView().findViewById<ImageView>(R.id.btnStyle)
            .setOnClickListener {
                openPanel(0)
            }
        requireView().findViewById<ImageView>(R.id.btnFlower)
            .setOnClickListener {
                openPanel(2)
            }
        requireView().findViewById<ImageView>(R.id.btnAnim)
            .setOnClickListener {
                openPanel(3)
            }

        requireView().findViewById<ImageView>(R.id.btnDelete)
            .setOnClickListener {
                // modify=true forces a snapshot even when isInitialized is set.
                val r = createUndoRecord(
                    getString(R.string.flow_undo_delete)
                            + " " + getString(R.string.flow_menu_subtitle),
                    true
                )
                deleteCurrentSubtitle()
                viewModel.recordAndSave(r)
            }
        requireView().findViewById<ImageView>(R.id.btnReset)
            .setOnClickListener {
                val r = createUndoRecord(
                    getString(R.string.flow_undo_reset)
                            + " " + getString(R.string.flow_menu_subtitle),
                    true
                )
                // Resets the selected caption, re-renders it and syncs the drag frame to the
                // restored bounds.
                subtitleViewModel.selectedInfo.value?.run {
                    onReset()
                }
                subtitleViewModel.selectedInfo.value?.captionExtObject
                    ?.refresh(false, false)
                DragHelper.refreshDragView()

                viewModel.recordAndSave(r)
            }

    }


    private lateinit var mDragView: DragView

    /**
     * Copies every subtitle with onCopy into a new list. It returns null when isInitialized is set
     * and modify is false. Otherwise it sets isInitialized, so only the first unforced call after
     * a reset yields a record, while forced calls always do.
     */
    private fun createUndoRecord(name: String, modify: Boolean = false): SubtitleUndo? {
        if (isInitialized && !modify) return null
        val resultList = ArrayList<SubtitleInfo>()
        for (i in viewModel.draft.subtitleList) {
            resultList.add(i.onCopy())
        }
        isInitialized = true
        return SubtitleUndo(name, resultList)
    }

    /**
     * Back handling; every path returns 0. It stops early when hideInputIfShown returns 0. An open
     * panel closes only when its own getOptionalLayoutId returns -1, and it stays open otherwise.
     * With no panel open, the draft is saved and the host's onCancel is called.
     */
    override fun getOptionalLayoutId(): Int {
        if (DragHelper.hideInputIfShown() == 0) return 0
        val topLayout = requireView().findViewById<FrameLayout>(R.id.topFragment)
        if (topLayout.visibility == View.VISIBLE) {
            if (currentFragment?.getOptionalLayoutId() == -1) {
                currentFragment?.let {
                    hideFragment(it)
                }

            }
            return 0
        }
        viewModel.saveDraft()
        listener?.onCancel()
        return 0
    }

    /**
     * Refreshes the list on the local "action_input" broadcast, so typed caption text shows in the
     * list items.
     */
    private val receiver = object : BroadcastReceiver() {
        @SuppressLint("NotifyDataSetChanged")
        override fun onReceive(context: Context, intent: Intent) {
            if (TextUtils.equals(intent.action, "action_input")) {
                mSubtitleAdapter.notifyDataSetChanged()
            }
        }

    }

    override fun initViews() {
        // initView creates mDragView and initSubtitleList creates the adapter; both must exist
        // before the observers below run.
        initView()
        initSubtitleList()
        viewModel.loading.observe(viewLifecycleOwner) {
            // While loading, the drag frame is hidden and the play button switches to the pause
            // icon.
            mDragView.visibility = if (it) View.INVISIBLE else View.VISIBLE
            requireView().findViewById<ImageView>(R.id.btnPlay)
                .setImageResource(if (it) R.drawable.flow_ic_pause else R.drawable.flow_ic_play)
        }
        subtitleViewModel.selectedInfo.observe(viewLifecycleOwner) {
            if (it != null) {
                requireView().findViewById<View>(R.id.menuMask)
                    .visibility =
                    View.GONE
                DragHelper.setSubtitleInfo(it)
                // Seeks the preview to the end of the in-animation: cycleDuration when isKok is
                // set, otherwise animDuration.
                val animInfo = it.getAnim(AnimType.TYPE_IN)
                animInfo?.let { anim ->
                    listener?.virtualVideoView?.seekTo(
                        if (anim.isKok) anim.cycleDuration
                        else anim.animDuration
                    )
                }
                mSubtitleAdapter.selectByMarkId(it.markId)
            } else {
                // With no selection, the mask covers the edit menu, the drag frame collapses to an
                // empty rect and the list highlight clears. An open panel closes if it agrees.
                requireView().findViewById<View>(R.id.menuMask)
                    .visibility =
                    View.VISIBLE
                mDragView.setShowRect(RectF())
                DragHelper.setSubtitleInfo(null)
                mSubtitleAdapter.setSelectedPosition(-1)
                DragHelper.hideInputIfShown()

                if (requireView().findViewById<FrameLayout>(R.id.topFragment).visibility == View.VISIBLE) {
                    if (currentFragment?.getOptionalLayoutId() == -1) {
                        currentFragment?.let {
                            hideFragment(it)
                        }
                    }
                }
            }
        }
        // Starts with no selection, which also runs the null branch of the observer.
        selectSubtitle(null)

        // An empty draft gets a fresh subtitle at once, with the keyboard shown.
        if (viewModel.draft.subtitleList.size <= 0) {
            addNewSubtitle()
        }
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            receiver, IntentFilter("action_input")
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // DragHelper state and the activity-scoped selection are cleared so they do not outlive
        // this view, and the receiver is unregistered.
        DragHelper.reset()
        subtitleViewModel.setSelectedInfo(null)
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver)
        mDragView.recycler()
    }
}

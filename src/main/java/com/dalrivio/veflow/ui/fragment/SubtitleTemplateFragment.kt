/*
 * Runs the subtitle-template editing panel: a horizontal list of the templates already in the
 * draft, a drag frame laid over the video for moving and rotating the selected one, and a top slot
 * that shows the template picker. Selection lives in the activity-scoped viewModel, and the
 * selectedInfo observer is what keeps the mask, DragHelper and the list highlight in step with it.
 * initView must run before setupSubtitleList and the observers, because they use dragView and
 * subtitleAdapter. Edits are bracketed by createUndoRecord, which snapshots the list before a
 * change, and flowViewModel.recordAndSave, which is called after it.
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
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.helper.initLinear
import com.dalrivio.veflow.R
import com.dalrivio.veflow.apply.CanvasSize
import com.dalrivio.veflow.bean.data.SubtitleExtInfo
import com.dalrivio.veflow.bean.info.SubtitleExtUndo
import com.dalrivio.veflow.helper.DragHelper
import com.dalrivio.veflow.ui.adapter.BaseInfoAdapter
import com.dalrivio.veflow.ui.fragment.subtitle.TemplateFragment
import com.dalrivio.veflow.viewmodel.SubtitleTemplateViewModel
import com.dalrivio.veflow.widget.DragView
import kotlinx.android.synthetic.main.flow_fragment_subtitle_template.*

class SubtitleTemplateFragment : BaseFlowFragment() {

    // Scoped to the activity rather than the fragment, so the selected subtitle is shared with
    // anything else using the same activity's provider.
    private val viewModel by lazy {
        ViewModelProvider(requireActivity())[SubtitleTemplateViewModel::class.java]
    }

    private lateinit var dragView: DragView

    // The fragment currently shown in the top slot, kept so back and deselect can ask it whether
    // it may be closed.
    private var childFragment: BaseFragment? = null
    private lateinit var subtitleAdapter: BaseInfoAdapter<SubtitleExtInfo>

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_subtitle_template
    }

    companion object {
        @JvmStatic
        fun newInstance(): SubtitleTemplateFragment {
            return SubtitleTemplateFragment()
        }
    }

    //处理fragment
    private fun showTopFragment(fragment: BaseFragment) {
        // The play button is hidden while a child panel covers the top slot, and hideTopFragment
        // shows it again.
        childFragment = fragment
        topFragment.isVisible = true
        childFragmentManager.beginTransaction()
            .replace(R.id.topFragment, fragment)
            .commitAllowingStateLoss()
        btnPlay.isVisible = false
    }

    private fun hideTopFragment(curFragment: BaseFragment) {
        // Removal only happens if the slot is showing, so calling this twice does not commit a
        // second transaction.
        if (topFragment.isVisible) {
            topFragment.isVisible = false
            childFragmentManager.beginTransaction().remove(curFragment).commitAllowingStateLoss()
        }
        btnPlay.isVisible = true
    }

    // Every path returns 0. The first press only closes the input if one was open. The next closes
    // the top panel, but only when the child reports -1. Only when no panel is open does it
    // restore the edit and cancel out of the panel.
    override fun getOptionalLayoutId(): Int {
        if (DragHelper.hideInputIfShown() == 0) return 0
        if (topFragment.isVisible) {
            if (childFragment != null && childFragment!!.getOptionalLayoutId() == -1) {
                hideTopFragment(childFragment!!)
            }
            return 0
        }
        flowViewModel.restoreEdit()
        listener?.onCancel()
        return 0
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupSubtitleList() {
        // The adapter works directly on the draft's list, so deletes and broadcasts must notify it
        // or refresh it.
        subtitleAdapter = BaseInfoAdapter(flowViewModel.draft.subtitleTemplateList)
        subtitleAdapter.setOnItemClickListener { _, _, position ->
            applySubtitle(subtitleAdapter.getItem(position))
        }

        rvAdded.initLinear(subtitleAdapter, requireContext(), 0)
        gestureDetector = GestureDetector(requireContext(), object : GestureDetector.OnGestureListener {
            override fun onDown(e: MotionEvent): Boolean {
                return false
            }

            override fun onShowPress(e: MotionEvent) {
            }

            // A tap on an empty part of the list clears any selection. The touch listener returns
            // false, so row clicks still reach the adapter.
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                viewModel.selectedInfo.value?.let { applySubtitle(null) }
                return false
            }

            override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {

                return false
            }

            override fun onLongPress(e: MotionEvent) {
            }

            override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                return false
            }
        })

        rvAdded.setOnTouchListener { v, event ->
            if (v is RecyclerView) {
                gestureDetector?.onTouchEvent(event)
            }
            false
        }
    }

    private var gestureDetector: GestureDetector? = null

    override fun initViews() {
        initView()
        setupSubtitleList()

        flowViewModel.isPlaying.observe(viewLifecycleOwner) {
            dragView.isInvisible = it
            btnPlay.setImageResource(
                if (it) {
                    R.drawable.flow_ic_pause
                } else {
                    R.drawable.flow_ic_play
                }
            )
        }

        // Null hides the drag frame with an empty rect, shows the mask over the edit buttons and
        // clears the highlight. It also closes a top panel if the child allows it. A real value
        // points DragHelper at it and highlights its row by markId.
        viewModel.selectedInfo.observe(viewLifecycleOwner) { info ->
            if (info == null) {
                menuMask.isVisible = true
                dragView.setShowRect(RectF())
                DragHelper.also {
                    it.setSubtitleExtInfo(null)
                }
                subtitleAdapter.setSelectedPosition(-1)
                DragHelper.hideInputIfShown()

                if (topFragment.isVisible) {
                    if (childFragment != null && childFragment!!.getOptionalLayoutId() == -1) {
                        hideTopFragment(childFragment!!)
                    }
                }
            } else {
                menuMask.isVisible = false
                DragHelper.also {
                    it.setSubtitleExtInfo(info)
                }
                subtitleAdapter.selectByMarkId(info.markId)
            }
        }

        // Starts with nothing selected, so the null branch of the observer above sets the initial
        // visuals.
        applySubtitle(null)

        // Paired with the unregister in onDestroyView.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            actionReceiver,
            IntentFilter("action_input")
        )
    }

    /**
     * 显示字幕效果列表
     */
    private fun showMenu() {
        menuMask.isVisible = true
        dragView.setShowRect(RectF())

        DragHelper.setSubtitleExtInfo(null)
        subtitleAdapter.setSelectedPosition(-1)

        showTemplateFragment()
    }

    // Returns early if the slot is already showing, so repeated taps do not stack pickers.
    private fun showTemplateFragment() {
        if (topFragment.isVisible) {
            return
        }

        val menuFragment = TemplateFragment.newInstance()
        listener?.let {
            menuFragment.setPlayerHost(it)
        }
        showTopFragment(menuFragment)
    }

    // Detaches the caption from the video and refreshes the player before removing the entry from
    // the draft list.
    private fun deleteSubtitle() {
        viewModel.selectedInfo.value?.let { selectedSubtitle ->
            selectedSubtitle.captionExtObject.removeListLiteObject()
            listener?.virtualVideoView?.refresh()

            val subtitleTemplateList = flowViewModel.draft.subtitleTemplateList
            val iterator = subtitleTemplateList.iterator()
            while (iterator.hasNext()) {
                val subtitle = iterator.next()
                if (subtitle.markId == selectedSubtitle.markId) {
                    // The list is changed outside the iterator, so the loop must break right away.
                    // Going on would make the iterator fail on its next step.
                    subtitleTemplateList.remove(subtitle)
                    break
                }
            }
            applySubtitle(null)
        }
    }

    // Binds the caption to the current video and view before it becomes the selection, so dragging
    // and refreshing it act on the live player. Passing null only clears the selection.
    private fun applySubtitle(selectedInfo: SubtitleExtInfo?) {
        selectedInfo?.captionExtObject?.setVirtualVideo(
            listener?.virtualVideo,
            listener?.virtualVideoView
        )
        viewModel.setSelectedInfo(selectedInfo)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // dragView was added to the host's container, not to this fragment's view, so it has to be
        // taken out here or it stays on screen.
        listener?.container?.removeView(dragView)

        DragHelper.reset()
        viewModel.setSelectedInfo(null)
        LocalBroadcastManager.getInstance(requireContext())
            .unregisterReceiver(actionReceiver)
    }

    private fun initView() {
        tvTitle.text =
            getString(R.string.flow_menu_subtitle_template)
        // Confirm runs the same path as back.
        btnSure.setOnClickListener {
            getOptionalLayoutId()
        }
        btnPlay.setOnClickListener {
            listener?.let {
                if (it.virtualVideoView.isPlaying) {
                    it.pausePlayback()
                } else {
                    it.startPlayback()
                }
            }
        }
        btnAdd.setOnClickListener {
            showMenu()
        }

        // Fills the host container so touches anywhere over the video reach the drag frame.
        dragView = DragView(context, null).also {
            it.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        listener?.container?.addView(dragView)
        DragHelper.useDragView(dragView)
        dragView.setListener(object : DragView.OnDragListener {
            private val rectF = RectF()
            private var lastTime = 0L
            private var count = 0

            private var undoRecord: SubtitleExtUndo? = null

            // Converts the frame's pixel rect into fractions of the canvas before it is stored.
            // For example, on a 1080×1920 canvas a left edge at 540 px becomes 0.5. DragHelper may
            // then snap it to the centre, and the rotation and rect are written to the caption and
            // redrawn.
            override fun onRectChange(showRect: RectF?, rotation: Float): Boolean {
                showRect?.let {
                    rectF.set(
                        it.left / width,
                        it.top / height,
                        it.right / width,
                        it.bottom / height
                    )
                    DragHelper.snapToCenter(rectF)
                    rectF.set(rectF)

                    viewModel.selectedInfo.value?.let { curInfo ->
                        curInfo.captionExtObject.rotateCaption = rotation
                        curInfo.captionExtObject.refreshShowRectF(rectF, true)
                        curInfo.captionExtObject.refresh(false, false)
                    }
                }
                return true
            }

            override fun onClickOther(markId: Int) {
                DragHelper.selectSubtitle(markId)
                viewModel.selectedInfo.value?.let { subtitleAdapter.selectByMarkId(it.markId) }
            }

            // Without an editable selection, a tap picks a subtitle. The list is searched from the
            // end so the last-added, topmost one wins. The tap is normalized and then rotated back
            // by the caption's angle around the rect centre, so a plain contains test works. With
            // rotation 90 and centre (0.5,0.5), a tap at (0.6,0.5) maps to (0.5,0.4). No hit
            // clears the selection.
            override fun onClick(canEdit: Boolean, x: Float, y: Float) {
                if (!canEdit) {
                    // 将点击位置反向旋转后再判断是否落在字幕区域内
                    val selectInfo = flowViewModel.draft.subtitleTemplateList
                        .reversed().find {
                            val rect = it.captionExtObject.showRectF
                            val points = FloatArray(2)
                            Matrix().also { m ->
                                m.setRotate(
                                    -it.captionExtObject.rotateCaption,
                                    rect.centerX(),
                                    rect.centerY()
                                )
                            }.mapPoints(
                                points,
                                floatArrayOf(x / width, y / height)
                            )
                            rect.contains(points[0], points[1])
                        }
                    // Resetting to 0 lets the first tap on the new selection count toward the
                    // double tap at once.
                    lastTime = 0
                    applySubtitle(selectInfo)
                    return
                }
                val currentTime = System.currentTimeMillis()

                // 连续点击两次进入编辑
                if (currentTime - lastTime < 300 || lastTime == 0L) {
                    count++
                    if (count >= 2) {
                        count = 0
                        onEdit()
                    }
                } else {
                    count = 0
                }
                lastTime = System.currentTimeMillis()
            }

            override fun onAlign(align: Int) {
            }

            override fun onEdit() {
                DragHelper.showSubtitleExtEdit()
            }

            override fun onDelete() {
                deleteSubtitle()
            }

            override fun onTouchDown() {
                // Not forced, so a snapshot is only made while isInitialized is false. Once
                // createUndoRecord has set it, later drags pass null to recordAndSave.
                undoRecord = createUndoRecord("${getString(R.string.flow_undo_adjust)} ${getString(R.string.flow_menu_subtitle_template)}")
            }

            override fun getWidth(): Float {
                return CanvasSize.width
            }

            override fun getHeight(): Float {
                return CanvasSize.height
            }

            override fun onTouchUp() {
                DragHelper.resetBorderLines()
                flowViewModel.recordAndSave(undoRecord)
            }
        })

        btnKeyboard.setOnClickListener {
            DragHelper.showSubtitleExtEdit()
        }
        btnEdit.setOnClickListener {
            showTemplateFragment()
        }
        btnDelete.setOnClickListener {
            // The snapshot is taken before the delete and recorded after it, so undo brings the
            // removed entry back.
            val undo = createUndoRecord("${getString(R.string.flow_undo_delete)} ${getString(R.string.flow_menu_subtitle_template)}", true)
            deleteSubtitle()
            flowViewModel.recordAndSave(undo)
        }
        btnReset.setOnClickListener {
            // Forced, like delete. After onReset, the caption is redrawn and the drag frame is
            // refreshed so the frame matches the reset values.
            val undo = createUndoRecord("${getString(R.string.flow_undo_reset)} ${getString(R.string.flow_menu_subtitle_template)}", true)
            viewModel.selectedInfo.value?.let {
                it.onReset()
            }
            viewModel.selectedInfo.value?.let {
                it.captionExtObject?.refresh(false, false)
            }
            DragHelper.refreshDragView()
            flowViewModel.recordAndSave(undo)
        }
    }

    private val actionReceiver = object : BroadcastReceiver() {
        @SuppressLint("NotifyDataSetChanged")
        override fun onReceive(context: Context, intent: Intent) {
            when {
                TextUtils.equals(intent.action, "action_input") -> {
                    subtitleAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    // Copies each entry with onCopy to capture the list as it stands. Without forceCreate it
    // returns null once isInitialized is true, and it always sets that flag when it does create a
    // record.
    private fun createUndoRecord(
        description: String,
        forceCreate: Boolean = false
    ): SubtitleExtUndo? {
        if (isInitialized && !forceCreate) return null

        val cloneList = ArrayList<SubtitleExtInfo>()
        flowViewModel.draft.subtitleTemplateList.forEach {
            cloneList.add(it.onCopy())
        }

        isInitialized = true
        return SubtitleExtUndo(description, cloneList)
    }
}

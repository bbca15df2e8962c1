/*
 * Edits a list of blur, pixel-art and dewatermark marks laid over a video preview. The
 * activity-scoped MosaicViewModel holds the selected mark. Selection changes go through
 * setSelectedMark, except in showMainMenu, and the observer in initViews updates the mask, drag
 * frame, list highlight and style buttons from the selection. A DragView added to the host
 * container reports drags as canvas rects, which are scaled to fractions with CanvasSize and
 * written to the selected mark, and taps, which hit-test the draft's mark list. The style panel
 * llStyle works as a mode: while it is visible, a null selection is ignored, and the confirm
 * button closes the panel before it saves the draft and leaves.
 */
package com.dalrivio.veflow.ui.fragment

import android.annotation.SuppressLint
import android.graphics.RectF
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.alvaza.models.DewatermarkObject
import com.dalrivio.common.helper.initLinear
import com.dalrivio.common.widget.SeekBarExtView
import com.dalrivio.veflow.R
import com.dalrivio.veflow.apply.CanvasSize
import com.dalrivio.veflow.bean.data.MosaicInfo
import com.dalrivio.veflow.helper.DragHelper
import com.dalrivio.veflow.ui.adapter.BaseInfoAdapter
import com.dalrivio.veflow.viewmodel.MosaicViewModel
import com.dalrivio.veflow.widget.DragView

class MosaicFragment : BaseFlowFragment() {
    companion object {
        @JvmStatic
        fun create(): MosaicFragment {
            return MosaicFragment()
        }
    }

    /**
     * Scoped to the activity, so the same MosaicViewModel instance outlives this fragment's view.
     */
    private val mosaicViewModel by lazy {
        ViewModelProvider(requireActivity())[MosaicViewModel::class.java]
    }

    private lateinit var mosaicAdapter: BaseInfoAdapter<MosaicInfo>
    /**
     * Assigned in initView; onDestroyView checks isInitialized because that method may never have
     * run.
     */
    private lateinit var dragView: DragView
    /**
     * Created in setupRecyclerView and fed only by the rvAdded touch listener.
     */
    private var gestureDetector: GestureDetector? = null

    @SuppressLint("ClickableViewAccessibility")
    private fun setupRecyclerView() {
        // The adapter is built from the draft's mosaicList, and tapping a row selects that row's
        // mark.
        mosaicAdapter = BaseInfoAdapter(viewModel.draft.mosaicList)
        mosaicAdapter.setOnItemClickListener { _, _, position ->
            setSelectedMark(mosaicAdapter.getItem(position))
        }
        requireView().findViewById<RecyclerView>(R.id.rvAdded)
            .initLinear(mosaicAdapter, requireContext(), 0)

        // Only onSingleTapUp does anything: a tap on the list clears a current selection. Every
        // callback returns false, so the detector takes no part in consuming events.
        gestureDetector =
            GestureDetector(requireContext(), object : GestureDetector.OnGestureListener {
                override fun onDown(e: MotionEvent): Boolean {
                    return false
                }

                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    val model = mosaicViewModel.mosaicInfo.value
                    if (model != null) {
                        setSelectedMark(null)
                    }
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
        // Every event goes to the detector, but the listener returns false so the RecyclerView
        // still scrolls and handles item clicks itself.
        requireView().findViewById<RecyclerView>(R.id.rvAdded)
            .setOnTouchListener(View.OnTouchListener { view, event ->
                if (view is RecyclerView) {
                    gestureDetector?.onTouchEvent(event)
                }
                return@OnTouchListener false
            })
    }

    /**
     * Starts a new mark: it clears the drag frame and selection, opens the style panel, then
     * applyStyleType creates a mark with the checked style.
     */
    private fun showMainMenu() {
        requireView().findViewById<View>(R.id.menuMask).isVisible = true

        dragView.setShowRect(RectF())
        DragHelper.setMosaicInfo(null)
        // Set at once, not posted, so applyStyleType below already sees no selection.
        mosaicViewModel.mosaicInfo.value = null

        mosaicAdapter.setSelectedPosition(-1)

        // The panel is opened only after the selection is cleared, because the observer's null
        // branch closes a visible style panel.
        requireView().findViewById<LinearLayout>(R.id.llStyle).isVisible = true
        val rgMenu = requireView().findViewById<RadioGroup>(R.id.rgMenu)
        // Applies whichever style button is checked to a new mark, since the selection was
        // cleared above.
        applyStyleType(rgMenu.checkedRadioButtonId)
    }

    /**
     * Does nothing without a selection. The copy is appended, so it becomes the topmost mark for
     * the hit test in onClick, and it is then selected.
     */
    private fun copyMark() {
        val model = mosaicViewModel.mosaicInfo.value ?: return
        val newInfo = model.onCopy(listener?.virtualVideo, listener?.virtualVideoView)
        viewModel.draft.mosaicList.add(newInfo)
        setSelectedMark(newInfo)
        refreshPreview()
    }

    /**
     * Removes the mark's render object first and refreshes the preview, then drops the mark's
     * entry from the draft list.
     */
    private fun deleteMark() {
        val model = mosaicViewModel.mosaicInfo.value ?: return
        model.markObject.remove()
        listener?.virtualVideoView?.refresh()
        val mosaicList = viewModel.draft.mosaicList
        for (info in mosaicList) {
            if (info.markId == model.markId) {
                // The break is needed: going on with the for-each loop after removing from the
                // list being iterated would throw a ConcurrentModificationException. Only the
                // first entry with a matching markId is removed.
                mosaicList.remove(info)
                break
            }
        }
        setSelectedMark(null)
    }

    /**
     * Opening an already visible panel does nothing. Otherwise the buttons and seek bar are synced
     * to the selected mark.
     */
    private fun showStyleMenu() {
        if (requireView().findViewById<LinearLayout>(R.id.llStyle).isVisible) return
        requireView().findViewById<LinearLayout>(R.id.llStyle).isVisible = true
        mosaicViewModel.mosaicInfo.value?.let {
            syncStyleButtons(it)
        }
    }

    /**
     * While the style panel is open, a null selection is dropped, so the current mark stays
     * selected. A non-null mark is rebound to the current virtual video before it is published.
     */
    private fun setSelectedMark(info: MosaicInfo?) {
        val styleVisibleI = requireView().findViewById<LinearLayout>(R.id.llStyle).isVisible
        if (styleVisibleI && info == null) return
        info?.markObject?.setVirtualVideo(listener?.virtualVideo, listener?.virtualVideoView)
        mosaicViewModel.setMosaicInfo(info)
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.tvTitle)
            .setText(getString(R.string.flow_menu_mosaic))

        // Confirm runs getOptionalLayoutId for its side effects and ignores the returned 0.
        requireView().findViewById<ImageView>(R.id.btnSure).setOnClickListener {
            getOptionalLayoutId()
        }

        requireView().findViewById<ImageView>(R.id.btnPlay).setOnClickListener {
            // Toggles playback from the player's current isPlaying state.
            listener?.let {
                if (it.virtualVideoView.isPlaying) {
                    it.pausePlayback()
                } else {
                    it.startPlayback()
                }
            }
        }

        val dragV = DragView(context, null)
        // -1 is MATCH_PARENT in both directions, so the drag layer covers the whole container.
        dragV.layoutParams = LinearLayout.LayoutParams(-1, -1)
        dragView = dragV
        // If there is no listener or container, the view is never attached, but DragHelper is
        // still bound to it.
        listener?.container?.addView(dragView)

        // DragHelper is bound to this fragment's drag view here and reset in
        // onDestroyView.
        DragHelper.bindDragView(dragView)

        dragView.setListener(object : DragView.OnDragListener {
            // Click count and timestamp for double-click detection, and a rect reused on every
            // drag update.
            private var clickCount: Int = 0
            private var lastClickTime: Long = 0
            private val rect = RectF()
            override fun onEdit() {
                showStyleMenu()
            }

            override fun onTouchDown() {
            }

            override fun onTouchUp() {
            }

            override fun onAlign(type: Int) {
            }

            // The width and height used in onRectChange and onClick resolve to these getters,
            // which return the CanvasSize dimensions.
            override fun getWidth(): Float {
                return CanvasSize.width
            }

            override fun getHeight(): Float {
                return CanvasSize.height
            }

            override fun onRectChange(
                rectF: RectF?,
                rotate: Float,
            ): Boolean {
                // Scales the canvas rect to 0..1 fractions. For example, on a 1080x1920 canvas,
                // left 540 and top 960 become 0.5 and 0.5. A null rect changes nothing, but the
                // method still returns true.
                rectF?.let {
                    rect.set(
                        it.left / width,
                        it.top / height,
                        it.right / width,
                        it.bottom / height
                    )
                    mosaicViewModel.mosaicInfo.value?.setShowRectF(rect)
                    refreshPreview()
                }
                return true
            }

            override fun onDelete() {
                deleteMark()
            }

            // For a single click, the touch point is scaled to the same 0..1 space as the mark
            // rects. For example, (270, 480) on a 1080x1920 canvas becomes (0.25, 0.25). A miss
            // leaves info null and so deselects.
            override fun onClick(fromDoubleClick: Boolean, touchX: Float, touchY: Float) {
                if (!fromDoubleClick) {
                    var info: MosaicInfo? = null
                    val array =
                        floatArrayOf(touchX / width, touchY / height)
                    // Hit-test from the topmost (last added) mark down
                    for (item in viewModel.draft.mosaicList.reversed()) {
                        if (item.getShowRectF().contains(array[0], array[1])) {
                            info = item
                            break
                        }
                    }
                    // Clears the double-click timer and count so the next double-click sequence
                    // starts fresh.
                    lastClickTime = 0
                    clickCount = 0
                    setSelectedMark(info)
                    return
                }
                // Two clicks within 300 ms open the style menu
                val now = System.currentTimeMillis()
                // A zero lastClickTime counts as in time, so the first click after a reset counts.
                // Trace: clicks at 1000 and 1200 ms give counts 1 and 2, which opens the style
                // menu. A click more than 300 ms later resets the count without counting itself,
                // so two more quick clicks are needed.
                if (now - lastClickTime < 300 || lastClickTime == 0L) {
                    clickCount++
                    if (clickCount >= 2) {
                        clickCount = 0
                        onEdit()
                    }
                } else {
                    clickCount = 0
                }
                lastClickTime = System.currentTimeMillis()
            }

            override fun onClickOther(type: Int) {
            }
        })

        // Add always creates a new mark, even while another mark is selected.
        requireView().findViewById<ImageView>(R.id.btnAdd).setOnClickListener {
            showMainMenu()
        }
        requireView().findViewById<ImageView>(R.id.btnEdit).setOnClickListener {
            showStyleMenu()
        }
        requireView().findViewById<ImageView>(R.id.btnCopy).setOnClickListener {
            copyMark()
        }
        requireView().findViewById<ImageView>(R.id.btnReset).setOnClickListener {
            // Resets the selected mark, if any, then redraws.
            mosaicViewModel.mosaicInfo.value?.onReset()
            refreshPreview()
        }
        requireView().findViewById<ImageView>(R.id.btnDelete).setOnClickListener {
            deleteMark()
        }
        // Tapping the list outside an item deselects the mark, unless the style panel is open.
        requireView().findViewById<RecyclerView>(R.id.rvAdded).setOnClickListener {
            setSelectedMark(null)
        }

        val rgMenu = requireView().findViewById<RadioGroup>(R.id.rgMenu)
        // Fires both for user taps and when syncStyleButtons checks a button in code, so syncing
        // can re-apply the style to the selected mark.
        rgMenu.setOnCheckedChangeListener { _, checkedId ->
            applyStyleType(checkedId)
        }

        requireView().findViewById<SeekBarExtView>(R.id.seekBar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags change the mark. progress is mapped to a 0..1 strength, for
                // example 35 of max 100 gives 0.35, and adding 0f forces float division.
                if (fromUser) {
                    mosaicViewModel.mosaicInfo.value?.run {
                        markObject?.value = progress / (seekBar.max + 0f)
                    }
                    refreshPreview()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Playback is paused while the strength is dragged so the preview shows the
                // change.
                listener?.pausePlayback()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
    }

    /**
     * Any type other than mosaic or watermark checks the blur button. The seek bar shows value
     * times max, truncated; for example, 0.357 times 100 gives 35.
     */
    private fun syncStyleButtons(it: MosaicInfo) {
        when (it.markObject.type) {
            DewatermarkObject.Type.mosaic -> {
                requireView().findViewById<RadioButton>(R.id.btnPixelArt).isChecked = true
            }

            DewatermarkObject.Type.watermark -> {
                requireView().findViewById<RadioButton>(R.id.btnDewatermark).isChecked = true
            }

            else -> {
                requireView().findViewById<RadioButton>(R.id.btnBlur).isChecked = true
            }
        }
        requireView().findViewById<SeekBarExtView>(R.id.seekBar).progress =
            (it.markObject.value * requireView().findViewById<SeekBarExtView>(R.id.seekBar).max).toInt()
    }

    /**
     * Ends the mark's edit mode, then redraws the video and the drag frame.
     */
    private fun refreshPreview() {
        mosaicViewModel.mosaicInfo.value?.markObject?.quitEditCaptionMode(true)
        listener?.virtualVideoView?.refresh()
        DragHelper.refreshDragView()
    }

    /**
     * Maps the checked button to a type, label and cover icon, and an unknown id falls back to
     * pixel art. Dewatermark makes the seek bar invisible but keeps its space. With a selection,
     * it restyles that mark; without one, it creates a new mark.
     */
    private fun applyStyleType(checkedId: Int) {
        val blurType: DewatermarkObject.Type
        val blurName: String
        val coverId: Int
        when (checkedId) {
            R.id.btnBlur -> {
                requireView().findViewById<SeekBarExtView>(R.id.seekBar).isVisible = true
                blurType = DewatermarkObject.Type.blur
                blurName = getString(R.string.flow_blur)
                coverId = R.drawable.flow_ic_mosaic_blur_n
            }

            R.id.btnPixelArt -> {
                requireView().findViewById<SeekBarExtView>(R.id.seekBar).isVisible = true
                blurType = DewatermarkObject.Type.mosaic
                blurName = getString(R.string.flow_pixel_art)
                coverId = R.drawable.flow_ic_mosaic_pixel_n
            }

            R.id.btnDewatermark -> {
                requireView().findViewById<SeekBarExtView>(R.id.seekBar).isInvisible = true
                blurType = DewatermarkObject.Type.watermark
                blurName = getString(R.string.flow_dewatermark)
                coverId = R.drawable.flow_ic_mosaic_dewatermark_n
            }

            else -> {
                requireView().findViewById<SeekBarExtView>(R.id.seekBar).isVisible = true
                blurType = DewatermarkObject.Type.mosaic
                blurName = getString(R.string.flow_pixel_art)
                coverId = R.drawable.flow_ic_mosaic_pixel_n
            }
        }
        val blurInfo = mosaicViewModel.mosaicInfo.value
        if (blurInfo != null) {
            // The seek bar is first set from the selected mark's own strength, so changing style
            // keeps the mark's strength.
            requireView().findViewById<SeekBarExtView>(R.id.seekBar).progress =
                (blurInfo.markObject.value * requireView().findViewById<SeekBarExtView>(R.id.seekBar).max).toInt()
            blurInfo.setStyle(blurType)
            blurInfo.markName = blurName
            blurInfo.markCoverId = coverId
        } else {
            val info: MosaicInfo = MosaicInfo()
            info.init(listener?.virtualVideo, listener?.virtualVideoView)
            // A new mark covers the draft's whole duration, from 0 to duration.
            info.setTimeline(0f, viewModel.draft.duration)
            info.setStyle(blurType)
            info.markName = blurName
            info.markCoverId = coverId
            // The new mark's strength comes from the seek bar; for example, progress 50 of max 100
            // gives 0.5.
            info.markObject.value =
                requireView().findViewById<SeekBarExtView>(R.id.seekBar).progress * 1.0f / requireView().findViewById<SeekBarExtView>(R.id.seekBar).max
            // The mark is appended to the draft before it is selected, so the adapter's
            // selectByMarkId in the observer can find it.
            viewModel.draft.mosaicList.add(info)
            setSelectedMark(info)
            info.markObject.quitEditCaptionMode(true)
        }
        refreshPreview()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun getOptionalLayoutId(): Int {
        if (requireView().findViewById<LinearLayout>(R.id.llStyle).isVisible) {
            requireView().findViewById<LinearLayout>(R.id.llStyle).isVisible = false
            requireView().findViewById<SeekBarExtView>(R.id.seekBar).isGone = true
            mosaicAdapter.notifyDataSetChanged()
        } else {
            viewModel.saveDraft()
            listener?.onCancel()
        }
        return 0
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The drag view is removed only if initView created it. DragHelper is reset either way.
        if (::dragView.isInitialized) {
            listener?.container?.removeView(dragView)
        }
        DragHelper.reset()
    }

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_mosaic
    }

    /**
     * initView and setupRecyclerView must run before the observers, which use dragView and
     * mosaicAdapter. The closing setSelectedMark(null) starts the screen with no mark selected
     * unless the style panel is open.
     */
    override fun initViews() {
        initView()
        setupRecyclerView()
        viewModel.loading.observe(viewLifecycleOwner) {
            // While loading is true, the drag layer is hidden and the play button shows the pause
            // icon.
            dragView.visibility = if (it) View.INVISIBLE else View.VISIBLE
            requireView().findViewById<ImageView>(R.id.btnPlay)
                .setImageResource(if (it) R.drawable.flow_ic_pause else R.drawable.flow_ic_play)
        }
        // A non-null mark hides the mask and syncs the drag frame, list highlight and style
        // controls. Null shows the mask, clears the frame and highlight, and closes an open style
        // panel.
        mosaicViewModel.mosaicInfo.observe(viewLifecycleOwner) {
            if (it != null) {
                requireView().findViewById<View>(R.id.menuMask).isGone = true

                DragHelper.setMosaicInfo(it)
                mosaicAdapter.selectByMarkId(it.markId)
                syncStyleButtons(it)
            } else {
                requireView().findViewById<View>(R.id.menuMask).isVisible = true

                dragView.setShowRect(RectF())
                DragHelper.setMosaicInfo(null)

                mosaicAdapter.setSelectedPosition(-1)

                if (requireView().findViewById<LinearLayout>(R.id.llStyle).isVisible) {
                    requireView().findViewById<LinearLayout>(R.id.llStyle).isVisible = false
                    requireView().findViewById<SeekBarExtView>(R.id.seekBar).isGone = true
                }
            }
        }
        setSelectedMark(null)
    }
}

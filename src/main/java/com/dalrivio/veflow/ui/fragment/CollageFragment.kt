/*
 * Manages picture-in-picture overlays (collages) on the current draft: it lists the draft's
 * collageList, lets the user pick one by tapping the preview or the list, and edits the picked one
 * in place. The selected collage lives in an activity-scoped CollageViewModel, and every selection
 * change goes through postCollage so that a single observer updates the menu mask, DragHelper and
 * adapter highlight. Geometry, flip, alpha and mask edits write into the collage's mediaObject and
 * then call refreshPreview. Add, copy, replace and delete also update TimelineApplier, the draft
 * list and the adapter. The opacity and mask panels open in the topFragment container, and back or
 * Done closes them before the screen itself is left.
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
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.alvaza.models.FlipType
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.helper.initLinear
import com.dalrivio.common.widget.SwitchButton
import com.dalrivio.veflow.R
import com.dalrivio.veflow.apply.CanvasSize
import com.dalrivio.veflow.apply.TimelineApplier
import com.dalrivio.veflow.bean.data.CollageInfo
import com.dalrivio.veflow.bean.jump.CropConfig
import com.dalrivio.veflow.bean.type.CropType
import com.dalrivio.veflow.helper.DragHelper
import com.dalrivio.veflow.helper.FlowCallbackHolder
import com.dalrivio.veflow.player.ProgressAdjustable
import com.dalrivio.veflow.ui.adapter.BaseInfoAdapter
import com.dalrivio.veflow.ui.contracts.CropContracts
import com.dalrivio.veflow.ui.fragment.collage.MaskFragment
import com.dalrivio.veflow.ui.fragment.common.AlphaFragment
import com.dalrivio.veflow.viewmodel.CollageViewModel
import com.dalrivio.veflow.widget.DragView

/**
 * 子窗口（画中画）
 */
class CollageFragment : BaseFlowFragment() {

    /**
     * Scoped to the activity rather than to this fragment, so the selection outlives this view;
     * onDestroyView posts null so a later visit starts with nothing selected.
     */
    private val viewModel: CollageViewModel by lazy {
        ViewModelProvider(requireActivity())[CollageViewModel::class.java]
    }

    // 相册选择入口
    private var galleryLauncher: ActivityResultLauncher<Void>? = null

    // 裁剪入口
    private var cropLauncher: ActivityResultLauncher<CropConfig>? = null

    // 预览支持视图
    private lateinit var dragView: DragView

    // 集合适配器
    private lateinit var collageAdapter: BaseInfoAdapter<CollageInfo>

    // 手势检测器（用于处理空白区域点击）
    private var gestureDetector: GestureDetector? = null

    // 当前顶部子 Fragment
    private var currentFragment: BaseFragment? = null

    companion object {
        @JvmStatic
        fun newInstance(): CollageFragment {
            return CollageFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_collage
    }

    /**
     * Both helpers run before the observers are attached because the observers use dragView and
     * collageAdapter. The final setSelectedCollage(null) puts the screen into its unselected
     * state.
     */
    override fun initViews() {
        initView()
        setupRecyclerView()
        // 监听播放状态变化
        flowViewModel.isPlaying.observe(viewLifecycleOwner) {
            // While playing, the drag overlay is INVISIBLE, which keeps its layout but hides its
            // handles. The play icon follows the same flag.
            dragView.visibility = if (it) View.INVISIBLE else View.VISIBLE
            // 更新播放按钮
            requireView().findViewById<ImageView>(R.id.btnPlay)
                .setImageResource(if (it) R.drawable.flow_ic_pause else R.drawable.flow_ic_play)
        }
        // 监听集合选择
        viewModel.collageInfo.observe(viewLifecycleOwner) {
            // menuMask is visible only while nothing is selected. Selection is pushed both to
            // DragHelper and to the adapter, located by markId.
            if (it != null) { // 已经选中
                requireView().findViewById<View>(R.id.menuMask).visibility = View.GONE
                // 同步到拖拽视图进行操作
                DragHelper.setCollageInfo(it)
                collageAdapter.selectByMarkId(it.markId)
            } else { // 未选中
                requireView().findViewById<View>(R.id.menuMask).visibility = View.VISIBLE
                // Clears the outline rectangle on the drag overlay.
                dragView.showRect = RectF()
                // 收起拖拽操作视图
                DragHelper.setCollageInfo(null)
                // 取消选中
                collageAdapter.setSelectedPosition(-1)
                // 收起顶部入口
                if (requireView().findViewById<FrameLayout>(R.id.topFragment).visibility == View.VISIBLE) {
                    // An open top panel closes only when its own onBackPressed returns -1; any
                    // other value leaves it open. With no current fragment, the observer simply
                    // returns.
                    if (currentFragment?.onBackPressed() == -1) {
                        hideTopFragment(currentFragment ?: return@observe)
                    }
                }
            }
        }
        // 首次默认未选中
        setSelectedCollage(null)
    }

    /**
     * Launchers are registered here, during setup, as the Activity Result API requires. If
     * FlowCallbackHolder has no album contract, galleryLauncher stays null, and the add and
     * replace buttons do nothing through their safe calls.
     */
    override fun initData() {
        // 注册相册选择入口
        val albumContract = FlowCallbackHolder.getAlbumContract()
        if (albumContract != null) {
            galleryLauncher = registerForActivityResult(albumContract) { result ->
                if (result.isNullOrEmpty()) {
                    return@registerForActivityResult
                }
                applyMediaPath(result[0])
            }
        }
        // 注册裁剪入口
        cropLauncher = registerForActivityResult(CropContracts()) {
            // The crop result is a rect in 0..1 fractions of the media. For example, on 1920×1080
            // media, (0.25, 0, 0.75, 1) becomes the pixel clip (480, 0, 1440, 1080).
            if (it != null && it is RectF) {
                // 更新显示区域
                viewModel.collageInfo.value?.let { collage ->
                    // 相对 -> 绝对
                    val clipRect = RectF(
                        it.left * collage.mediaObject.width,
                        it.top * collage.mediaObject.height,
                        it.right * collage.mediaObject.width,
                        it.bottom * collage.mediaObject.height
                    )
                    collage.mediaObject.clipRectF = clipRect
                    val canvasRatio = CanvasSize.aspectRatio
                    val mediaRatio = clipRect.width() / clipRect.height()
                    // showRectF is set in canvas fractions so the clip keeps its aspect ratio at
                    // 60% of the canvas's limiting side. A 16:9 canvas with a square clip gives
                    // widthRatio = 0.6/1.778 ≈ 0.3375, so the rect is (0.331, 0.2, 0.669, 0.8), or
                    // 648×648 px on 1920×1080. A 9:16 canvas with a 16:9 clip gives heightRatio ≈
                    // 0.19, so the rect is (0.2, 0.405, 0.8, 0.595).
                    collage.mediaObject.showRectF = if (canvasRatio > mediaRatio) {
                        // 画布较宽，媒体高度占 60%，宽度按比例计算
                        val widthRatio = mediaRatio * 0.6f / canvasRatio
                        RectF((1f - widthRatio) / 2f, 0.2f, (1f + widthRatio) / 2f, 0.8f)
                    } else {
                        // 画布较窄，媒体宽度占 60%，高度按比例计算
                        val heightRatio = 0.6f / mediaRatio * canvasRatio
                        RectF(0.2f, (1f - heightRatio) / 2f, 0.8f, (1f + heightRatio) / 2f)
                    }
                    // The timeline gets the new clip and position before the preview is refreshed.
                    TimelineApplier.updateCollage(listener?.virtualVideo, collage)
                    // 刷新预览
                    refreshPreview()
                }
            }
        }
    }

    /**
     * Returns 0 on every path. With a panel open, back goes to the panel, and the draft is neither
     * saved nor left.
     */
    override fun onBackPressed(): Int {
        if (requireView().findViewById<FrameLayout>(R.id.topFragment).visibility == View.VISIBLE) {
            // 拦截返回，用于直接返回上一级视图
            if (currentFragment?.onBackPressed() == -1) {
                hideTopFragment(currentFragment ?: return 0)
            }
            return 0
        }
        flowViewModel.saveDraft()
        listener?.onCancel()
        return 0
    }

    /**
     * The drag overlay was added to the host's container, not this fragment's layout, so it must
     * be removed by hand here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        listener?.container?.removeView(dragView)
        DragHelper.hideInputIfShown()
        viewModel.postCollage(null)
    }

    // --------------- private method -----------------

    private fun initView() {
        // 初始化标题
        requireView().findViewById<TextView>(R.id.tvTitle)
            .text = getString(R.string.flow_menu_pip)
        // 完成按钮
        requireView().findViewById<ImageView>(R.id.btnSure).setOnClickListener {
            // Done shares back handling, so with a panel open it closes the panel instead of
            // leaving.
            onBackPressed()
        }
        // 播放/暂停按钮
        requireView().findViewById<ImageView>(R.id.btnPlay).setOnClickListener {
            // The toggle reads the player view's own isPlaying state, not flowViewModel.isPlaying.
            listener?.let {
                // 暂停播放
                if (it.virtualVideoView.isPlaying) {
                    it.pausePlayback()
                } else {
                    // 重新播放
                    it.startPlayback()
                }
            }
        }
        // 拖拽支持视图
        dragView = DragView(context, null).apply {
            // The overlay is created in code and attached to listener.container so that it covers
            // the video preview. If the listener or its container is null, it is never attached,
            // yet DragHelper still receives it.
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        }
        listener?.container?.addView(dragView)

        DragHelper.setDragView(dragView)
        // 监听拖拽视图事件
        dragView.setListener(object : DragView.OnDragListener {
            // Canvas size is the reference that onClick and onRectChange use to turn overlay
            // pixels into 0..1 canvas fractions.
            override fun getWidth(): Float {
                return CanvasSize.width
            }

            override fun getHeight(): Float {
                return CanvasSize.height
            }

            override fun onAlign(position: Int) {

            }

            override fun onTouchDown() {

            }

            override fun onTouchUp() {
                DragHelper.resetBorderLines()
            }

            // Double-tap state, held per listener object.
            private var lastTapTime = 0L
            private var tapCount = 0
            override fun onClick(isSelected: Boolean, x: Float, y: Float) {
                // On an unselected tap, the collages are tested from the end of the list
                // backwards. The tap is normalised by canvas size, for example (960, 540) on
                // 1920×1080 gives (0.5, 0.5), then rotated by -showAngle about the rect centre so
                // it can be tested against the unrotated showRectF. The first hit is selected; a
                // miss selects null.
                if (!isSelected) {
                    // 未选中的进行选中
                    var selected: CollageInfo? = null
                    for (collage in flowViewModel.getDraft().collageList.reversed()) {
                        val showRect = collage.mediaObject.showRectF
                        val matrix = Matrix()
                        matrix.setRotate(
                            (-collage.mediaObject.showAngle).toFloat(),
                            showRect.centerX(), showRect.centerY()
                        )
                        val pts = FloatArray(2)
                        matrix.mapPoints(
                            pts, floatArrayOf(
                                x / this.getWidth(),
                                y / this.getHeight()
                            )
                        )
                        if (showRect.contains(pts[0], pts[1])) {
                            selected = collage
                            break
                        }
                    }
                    // Clearing lastTapTime makes the next tap on the newly selected collage count
                    // as a first tap instead of being compared with an old time.
                    lastTapTime = 0
                    // 选中
                    setSelectedCollage(selected)
                    return
                }
                // 双击进行编辑
                val currentTime = System.currentTimeMillis()
                // Taps less than 300 ms apart increment tapCount, and the second one calls onEdit.
                // A tap 300 ms or more after the previous one resets the count without counting
                // itself, so after a pause it takes two more quick taps to reach onEdit.
                if (currentTime - lastTapTime >= 300 && lastTapTime != 0L) {
                    tapCount = 0
                } else if (++tapCount >= 2) {
                    tapCount = 0
                    onEdit()
                }
                lastTapTime = System.currentTimeMillis()
            }

            override fun onEdit() {

            }

            // Deleting from the overlay follows the same path as the delete button.
            override fun onDelete() {
                // 删除
                deleteCollage()
            }

            override fun onClickOther(type: Int) {

            }

            private val rect = RectF()
            // The rect arrives in overlay pixels and is turned into canvas fractions before
            // DragHelper.snapToCenter. The angle is negated and truncated, so 30.7 becomes
            // showAngle -30, which matches the sign onClick undoes. A copy of the rect is stored
            // because the rect field is reused on every call.
            override fun onRectChange(rectF: RectF?, angle: Float): Boolean {
                if (rectF != null) {
                    rect.set(rectF.left / getWidth(), rectF.top / getHeight(),
                        rectF.right / getWidth(), rectF.bottom / getHeight())
                    DragHelper.snapToCenter(rect)
                    rect.set(rect)
                    val collage = viewModel.collageInfo.value
                    if (collage != null) {
                        collage.mediaObject.apply {
                            showAngle = -angle.toInt()
                            showRectF = RectF(rect)
                        }
                    }
                    // 刷新预览
                    refreshPreview()
                }
                // Always reports the change as handled, even when rectF is null.
                return true
            }

        })
        // 添加按钮
        requireView().findViewById<ImageView>(R.id.btnAdd).setOnClickListener {
            // 取消选中后打开相册，返回后新增
            openMediaPicker()
        }
        // 镜像按钮事件
        requireView().findViewById<ImageView>(R.id.btnMirroring).setOnClickListener {
            // 对当前集合进行镜像处理
            val collageInfo = viewModel.collageInfo.value
            // Toggles between FLIP_TYPE_NONE and FLIP_TYPE_HORIZONTAL; any other value becomes
            // FLIP_TYPE_NONE.
            if (collageInfo != null) {
                collageInfo.mediaObject.flipType =
                    if (collageInfo.mediaObject.flipType == FlipType.FLIP_TYPE_NONE) {
                        FlipType.FLIP_TYPE_HORIZONTAL
                    } else {
                        FlipType.FLIP_TYPE_NONE
                    }
                // 刷新预览
                refreshPreview()
            }
        }
        // 重置按钮事件
        requireView().findViewById<ImageView>(R.id.btnReset).setOnClickListener {
            // 对当前集合进行重置处理
            val collageInfo = viewModel.collageInfo.value
            // With no selection, nothing is reset, but refreshPreview still runs DragHelper.reset.
            collageInfo?.onReset()
            // 刷新预览
            refreshPreview()
        }
        // 删除按钮事件
        requireView().findViewById<ImageView>(R.id.btnDelete).setOnClickListener {
            deleteCollage()
        }
        // 不透明度按钮事件
        requireView().findViewById<ImageView>(R.id.btnAlpha).setOnClickListener(AlphaClickListener())
        // 复制按钮事件
        requireView().findViewById<ImageView>(R.id.btnCopy).setOnClickListener {
            // 对当前集合进行复制处理
            copyCollage()
        }
        // 替换按钮事件
        requireView().findViewById<ImageView>(R.id.btnReplace).setOnClickListener {
            val collageInfo = viewModel.collageInfo.value
            // Replacing needs a selection so that applyMediaPath finds it and swaps the media
            // instead of creating a new collage.
            if (collageInfo != null) { // 替换为新的媒体
                galleryLauncher?.launch(null)
            }
        }
        // 遮罩事件
        requireView().findViewById<ImageView>(R.id.btnMask).setOnClickListener {
            // The mask panel receives the player host. The invert switch is shown alongside it and
            // starts unchecked when there is no selection or no maskInfo.
            showTopFragment(MaskFragment.newInstance().apply {
                setPlayerHost(this@CollageFragment.listener)
            })
            requireView().findViewById<LinearLayout>(R.id.llSwitch).visibility = View.VISIBLE
            // 初始遮罩反转按钮状态
            requireView().findViewById<SwitchButton>(R.id.swInvert).isChecked =
                viewModel.collageInfo.value?.maskInfo?.invert ?: false
        }
        // 编辑按钮事件
        requireView().findViewById<ImageView>(R.id.btnEdit).setOnClickListener {
            val collageInfo = viewModel.collageInfo.value
            if (collageInfo != null) {
                // The crop result comes back in the cropLauncher callback registered in initData
                // and is applied to whatever collage is selected at that time.
                cropLauncher?.launch(
                    CropConfig(
                        CropType.FUNC_CROP, mediaObject = collageInfo.mediaObject
                    )
                )
            }
        }
        // 监听 rvAdded 点击事件，点击后，取消选中状态
        requireView().findViewById<RecyclerView>(R.id.rvAdded).setOnClickListener {
            // A plain click on the list clears the selection. The touch listener in
            // setupRecyclerView does the same for taps.
            setSelectedCollage(null)
        }
        // 监听 swInvert 反转按钮事件
        requireView().findViewById<SwitchButton>(R.id.swInvert)
            .setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
                override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
                    // The value is read from the view, not from the isChecked argument. The mask
                    // object is then rebuilt from maskInfo, or set to null when there is none, and
                    // only the mediaObject is refreshed, without DragHelper.reset.
                    val collageInfo = viewModel.collageInfo.value
                    if (collageInfo != null) {
                        // 切换后将反转信息应用到 collageInfo
                        val maskInfo = collageInfo.maskInfo
                        maskInfo?.invert =
                            requireView().findViewById<SwitchButton>(R.id.swInvert).isChecked
                        // 刷新预览
                        collageInfo.mediaObject.maskObject = collageInfo.maskInfo?.getMaskObject()
                        collageInfo.mediaObject.refresh()
                    }
                }
            })
    }

    /**
     * 打开媒体选择
     */
    private fun openMediaPicker() {
        // Selection is cleared before picking so that applyMediaPath treats the picked path as a
        // new collage, not as a replacement.
        viewModel.postCollage(null)
        galleryLauncher?.launch(null)
    }

    /**
     * 复制集合
     */
    private fun copyCollage() {
        // The copy is appended to the draft list before notifyItemInserted, so size - 1 is its
        // index, and it then becomes the selection.
        val collageInfo = viewModel.collageInfo.value
        if (collageInfo != null) {
            val copy = collageInfo.onCopy() // 复制
            TimelineApplier.updateCollage(listener?.virtualVideo, copy) // 将复制后的集合添加到时间轴
            flowViewModel.getDraft().collageList.add(copy) // 添加到草稿中
            collageAdapter.notifyItemInserted(flowViewModel.getDraft().collageList.size - 1)
            setSelectedCollage(copy)
        }
    }

    /**
     * 删除集合
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun deleteCollage() {
        val collageInfo = viewModel.collageInfo.value
        if (collageInfo != null) {
            // The collage leaves the timeline before leaving the draft. The list is walked with an
            // iterator so the matching markId can be removed during the loop without a
            // ConcurrentModificationException, and only the first match is removed. If no entry
            // matches, the selection is still cleared.
            TimelineApplier.removeCollage(listener?.virtualVideo, collageInfo) // 从时间轴删除
            listener?.virtualVideoView?.refresh() // 刷新预览视图
            // 从草稿中删除
            val iterator = flowViewModel.getDraft().collageList.iterator()
            while (iterator.hasNext()) {
                val collage = iterator.next()
                if (collage.markId == collageInfo.markId) {
                    iterator.remove()
                    collageAdapter.notifyDataSetChanged()
                    break
                }
            }
            // 取消选中
            setSelectedCollage(null)
        }
    }

    /**
     * 设置当前选中的集合
     */
    private fun setSelectedCollage(collageInfo: CollageInfo?) {
        // Selection UI effects are not applied here; they happen in the collageInfo observer in
        // initViews.
        viewModel.postCollage(collageInfo)
    }

    /**
     * 刷新预览
     */
    private fun refreshPreview() {
        // DragHelper.reset runs even when nothing is selected.
        val collageInfo = viewModel.collageInfo.value
        if (collageInfo != null) {
            collageInfo.mediaObject?.refresh()
        }
        DragHelper.reset()
    }

    /**
     * 将选择的路径设置到草稿
     * @param path 路径
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun applyMediaPath(path: String) {
        // For a replacement, the old entry is removed from the timeline before replace(path)
        // changes the collage, and then it is added back. The adapter is not notified on this
        // path.
        val collageInfo = viewModel.collageInfo.value
        if (collageInfo != null) { // 重新设置素材路径
            TimelineApplier.removeCollage(listener?.virtualVideo, collageInfo)
            collageInfo.replace(path)
            TimelineApplier.updateCollage(listener?.virtualVideo, collageInfo)
            return
        }
        // 创建集合并添加到草稿中
        val collage = CollageInfo(path)
        // A new collage spans the draft from 0 to its current duration, is appended to the list
        // and timeline, and is selected.
        collage.setTimeline(0f, flowViewModel.getDraft().duration) // 持续整个草稿时长
        flowViewModel.getDraft().collageList.add(collage)
        // 添加到时间轴
        TimelineApplier.updateCollage(listener?.virtualVideo, collage)
        setSelectedCollage(collage)
        collageAdapter.notifyDataSetChanged() // 刷新列表
    }

    /**
     * 不透明度监听类
     */
    inner class AlphaClickListener : View.OnClickListener {
        /**
         * Does nothing without a selection. The callback captures the collage at the moment the
         * panel opens, so slider changes keep going to it even if the selection changes later.
         */
        override fun onClick(v: View) {
            val info = viewModel.collageInfo.value ?: return
            showTopFragment(AlphaFragment.newInstance().apply {
                setListener(AlphaCallback(info))
            })
        }

        /**
         * 不透明度回调
         */
        inner class AlphaCallback(private val info: CollageInfo) : ProgressAdjustable {

            /**
             * The progress is written straight to alpha with no clamping, so its range is whatever
             * AlphaFragment sends.
             */
            override fun setProgress(progress: Float) {
                info.mediaObject.alpha = progress
                refreshPreview()
            }

            override fun getProgress(): Float {
                return info.mediaObject.alpha
            }
        }
    }

    /**
     * 展示顶部 fragment
     * @param fragment 顶部 fragment
     */
    private fun showTopFragment(fragment: BaseFragment) {
        // Hides the overlay and records the panel, which onBackPressed and the selection observer
        // use to close it. commitAllowingStateLoss avoids an exception after the state is saved,
        // but the change may be lost on restore. INVISIBLE keeps the play button's space.
        dragView.visibility = View.GONE
        currentFragment = fragment
        val flTopContainer = requireView().findViewById<FrameLayout>(R.id.topFragment)
        flTopContainer.visibility = View.VISIBLE
        childFragmentManager
            .beginTransaction()
            .replace(R.id.topFragment, fragment)
            .commitAllowingStateLoss()
        // 隐藏播放按钮，但保留布局
        requireView().findViewById<ImageView>(R.id.btnPlay)
            .visibility = View.INVISIBLE
    }

    /**
     * 隐藏顶部容器视图
     */
    private fun hideTopFragment(fragment: BaseFragment) {
        // 移除容器中的子 fragment
        val flTopContainer = requireView().findViewById<FrameLayout>(R.id.topFragment)
        // The child is removed only if the container is still visible. The invert switch, overlay
        // and play button are restored on every call.
        if (flTopContainer.visibility == View.VISIBLE) {
            flTopContainer.visibility = View.GONE
            childFragmentManager.beginTransaction().remove(fragment)
                .commitAllowingStateLoss()
        }
        // 隐藏反转开关
        requireView().findViewById<LinearLayout>(R.id.llSwitch).visibility = View.GONE
        // 显示拖拽支持控制视图
        dragView.visibility = View.VISIBLE
        // 显示播放按钮
        requireView().findViewById<ImageView>(R.id.btnPlay)
            .visibility = View.VISIBLE
    }

    // --------------- collage operation -----------------

    /**
     * 初始化集合列表
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupRecyclerView() {
        // The adapter is given the draft's own list, so changes to collageList reach it only
        // through the notify calls that follow each edit.
        collageAdapter = BaseInfoAdapter(flowViewModel.getDraft().collageList)
        collageAdapter.setOnItemClickListener { _, _, position ->
            // 选中点击的集合
            val collageInfo = collageAdapter.getItem(position)
            setSelectedCollage(collageInfo)
        }

        requireView().findViewById<RecyclerView>(R.id.rvAdded).initLinear(
            collageAdapter, requireContext(), 0
        )

        // 初始化手势检测器
        gestureDetector = GestureDetector(
            requireContext(),
            object : GestureDetector.OnGestureListener {
                override fun onDown(e: MotionEvent): Boolean {
                    return false
                }

                override fun onShowPress(e: MotionEvent) {

                }

                // Clears the selection only when there is one; returning false leaves the event
                // unconsumed.
                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    // 点击空白区域，取消选中
                    if (viewModel.collageInfo.value != null) {
                        setSelectedCollage(null)
                    }
                    return false
                }

                override fun onScroll(
                    e1: MotionEvent?,
                    e2: MotionEvent,
                    distanceX: Float,
                    distanceY: Float
                ): Boolean {
                    return false
                }

                override fun onLongPress(e: MotionEvent) {

                }

                override fun onFling(
                    e1: MotionEvent?,
                    e2: MotionEvent,
                    velocityX: Float,
                    velocityY: Float
                ): Boolean {
                    return false
                }
            }
        )

        // 设置触摸监听器，将事件交给手势检测器处理
        requireView().findViewById<RecyclerView>(R.id.rvAdded).setOnTouchListener { v, event ->
            if (v is RecyclerView) {
                // 让手势检测器处理事件
                gestureDetector?.onTouchEvent(event)
            }
            // Returning false lets the RecyclerView and its items handle every event, so a tap on
            // an item reaches both the gesture detector and the item click listener.
            false
        }
    }

}

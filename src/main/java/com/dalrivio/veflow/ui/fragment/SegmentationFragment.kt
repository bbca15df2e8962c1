/*
 * Lets the user pick a sky overlay for the draft's media and position it on the canvas. initViews
 * wires the category pager and tab list to segmentationViewModel's sort list. It also adds a
 * DragView to the host container, syncs that frame with the saved sky, and runs sky detection on a
 * snapshot of the scene. Picks from the pager (selectCategory), the local album launcher or the
 * none button all go through updateSky. updateSky sets the sky's normalized display rectangle,
 * records an undo entry only while isInitialized is false, and saves the draft. DragView edits
 * write back into the sky media's showRectF and showAngle as fractions of CanvasSize.
 */
package com.dalrivio.veflow.ui.fragment

import android.graphics.Bitmap
import android.graphics.RectF
import android.view.View
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.lannovo.download.DownloadHelper
import com.lannovo.widget.loading.CustomLoadingView
import com.alvaza.VirtualVideo
import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.common.helper.initLinear
import com.dalrivio.veflow.R
import com.dalrivio.veflow.apply.CanvasSize
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.config.CategoryConfig
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.bean.data.SkyInfo
import com.dalrivio.veflow.bean.info.MediaUndo
import com.dalrivio.veflow.bean.info.UndoInfo
import com.dalrivio.veflow.bean.type.ProjectDraftBuild
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.cache.MediaHelper
import com.dalrivio.veflow.helper.DragHelper
import com.dalrivio.veflow.helper.FlowCallbackHolder
import com.dalrivio.veflow.listener.SortCategoryCallback
import com.dalrivio.veflow.ui.adapter.FragmentPagerAdapter
import com.dalrivio.veflow.ui.adapter.TitleAdapter
import com.dalrivio.veflow.viewmodel.SegmentationViewModel
import com.dalrivio.veflow.widget.DragView
import app.effect.listener.SegmentCallback
import app.effect.manager.FaceEffectManager
import java.io.File
import java.nio.ByteBuffer
import kotlin.math.min
import kotlinx.android.synthetic.main.flow_fragment_segmentation.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Description:分割天空魔法效果
 */
class SegmentationFragment : BaseFlowFragment(), SortCategoryCallback {
    // 视图模型
    private val segmentationViewModel by lazy {
        // Scoped to the activity, so the fetched sort list and the download retry counter are
        // shared with anything else using that activity's provider and survive this fragment's
        // view being recreated.
        ViewModelProvider(requireActivity())[SegmentationViewModel::class.java]
    }

    // 本地图片选择器
    private var localLauncher: ActivityResultLauncher<Void>? = null

    // 标签适配器
    private lateinit var titleAdapter: TitleAdapter

    // 分类页面适配器
    private var pagerAdapter: FragmentPagerAdapter? = null

    // 拖拽视图
    private lateinit var dragView: DragView

    override fun getLayoutId(): Int = R.layout.flow_fragment_segmentation

    /**
     * Order matters here: initView creates dragView, which the loading observer and updateDragRect
     * use, and setupTitleAdapter creates titleAdapter, which the page callback and scrollToSky
     * read.
     */
    override fun initViews() {
//        直接在容器层级下添加拖拽控制
        initView()
        setupTitleAdapter()
        // While loading is true, the drag frame is hidden and the play button shows the pause
        // icon; otherwise the frame is visible and the play icon is shown.
        viewModel.loading.observe(viewLifecycleOwner, {
            dragView.visibility = if (it) View.INVISIBLE else View.VISIBLE
            btnPlay.setImageResource(
                if (it) {
                    R.drawable.flow_ic_pause
                } else {
                    R.drawable.flow_ic_play
                }
            )
        })

        //  加载分类数据
        segmentationViewModel.sortResult.observe(viewLifecycleOwner, { result ->
            val response = result.getOrNull()
            if (null != response) {
                val items = ArrayList(response)
                segmentationViewModel.setItems(items)
                setupSortPager(items)
                scrollToSky()
                loading.visibility = View.GONE
            } else {
                loading.apply {
                    visibility = View.VISIBLE
                    loadError("${result.exceptionOrNull()}")
                }
            }
        })
        // Reuses the list already held by the activity-scoped model, so a network refresh only
        // happens when that list is empty.
        val sortData = segmentationViewModel.items
        if (sortData.size > 0) {
            setupSortPager(sortData)
            scrollToSky()
            loading.visibility = View.GONE
        } else {
            segmentationViewModel.refresh()
        }
        // Both run on every view creation: the frame is placed from the saved sky, and the current
        // scene is checked for sky content.
        updateDragRect()
        detectSky()
    }

    private fun setupSortPager(dataList: List<Sort>) {
        // An empty list returns early, so the pager keeps whatever adapter and visibility it had.
        if (dataList.isNullOrEmpty()) {
            return
        }
        val count = dataList.size
        val visibility: Int
        // With exactly one sort, the category config is built with true, a plain title is shown,
        // and the tab list and none button are hidden. With two or more sorts, the tabs and none
        // button are shown instead.
        if (count == 1) {
            pagerAdapter = FragmentPagerAdapter(
                childFragmentManager,
                dataList,
                this,
                lifecycle,
                CategoryConfig(true)
            )
            tvTitle.visibility = View.VISIBLE
            visibility = View.GONE
        } else {
            pagerAdapter = FragmentPagerAdapter(
                childFragmentManager,
                dataList,
                this,
                lifecycle
            )
            tvTitle.visibility = View.GONE
            visibility = View.VISIBLE
        }
        rvSort.visibility = visibility
        ivNone.visibility = visibility
        viewpager.apply {
            adapter = pagerAdapter
            offscreenPageLimit = 2
            // Keeps the tab highlight and tab scroll in step with swipes, and lets the adapter
            // update the pages next to the selected one.
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    titleAdapter.position = position
                    rvSort.scrollToPosition(position)
                    pagerAdapter?.updateAdjacentFragments(position)
                }
            })
        }
    }

    private fun setupTitleAdapter() {
        titleAdapter = TitleAdapter(segmentationViewModel.items)
        // Tapping a tab animates the pager to that page; onPageSelected then also sets the same
        // position and scrolls the tab list.
        titleAdapter.setOnItemClickListener { _, _, position ->
            viewpager.setCurrentItem(position, true)
            titleAdapter.position = position
        }
        rvSort.initLinear(titleAdapter, requireContext(), 0)
    }

    private fun scrollToSky() {
        val skyInfo = viewModel.draft.mediaInfo.skyInfo
        skyInfo?.let {
            // Posted so it runs after the pager has been given its adapter. It relies on
            // selectById to move titleAdapter.position to the saved sort, then uses that position
            // for the tab scroll and an unanimated page jump.
            viewpager.post {
                val sort = it.sort
                titleAdapter.selectById(sort.id)
                val position = titleAdapter.position
                rvSort.scrollToPosition(position)
                viewpager.setCurrentItem(position, false)
                // A saved sky exists, so the none button is switched to its normal icon and
                // enabled for removal.
                ivNone.apply {
                    setImageResource(R.drawable.flow_ic_none_n)
                    isEnabled = true
                }
            }
        }
    }

    private fun initView() {
        btnSure.setOnClickListener {
            // Both this button and the loading view's cancel go through getOptionalLayoutId, which
            // discards draft changes and calls the listener's onCancel.
            getOptionalLayoutId()
        }
        btnPlay.setOnClickListener {
            // Toggles based on the player's current state; nothing happens when no listener is
            // attached.
            listener?.let {
                if (it.virtualVideoView.isPlaying) {
                    it.pausePlayback()
                } else {
                    it.startPlayback()
                }
            }
        }

        dragView = DragView(context, null)
        // -1 is MATCH_PARENT for both dimensions, so the frame spans the whole container it is
        // added to.
        dragView.layoutParams = LinearLayout.LayoutParams(-1, -1)
        dragView.setHideTrisectionLine(false)
        dragView.setHideSuggestion(true)
        listener?.container?.addView(dragView)
        // The rotation, delete, align and edit controls are all switched off here; setLimitArea is
        // passed true and 1 as given.
        dragView.apply {
            setCtrRotation(false)
            setCtrDelete(false)
            setCtrAlign(false)
            setCtrEdit(false)
            setControl(false)
            setEnabledAngle(true)
            setEnabledProportion(false)
            setLimitArea(true, 1)

            setListener(object : DragView.OnDragListener {
                // A single instance is reused for every rectangle change and handed to the media
                // on each call.
                private val rectF = RectF()
                override fun onClick(selected: Boolean, x: Float, y: Float) {
                }

                override fun onAlign(mode: Int) {
                }

                // Converts the pixel rectangle into fractions of CanvasSize, e.g. left 180 on a
                // 720-wide canvas gives 0.25. The angle is stored negated, and updateDragRect
                // negates it back. Returns true in every case.
                override fun onRectChange(rect: RectF?, angle: Float): Boolean {
                    if (null != rect) {
                        // Kotlin's indexed set on RectF maps to set(left, top, right, bottom).
                        rectF[rect.left / getWidth(), rect.top / getHeight(), rect.right / getWidth()] =
                            rect.bottom / getHeight()
                        val media = viewModel.draft.mediaInfo.skyInfo?.media
                        media?.apply {
                            showRectF = rectF
                            showAngle = -angle.toInt()
                            refresh()
                        }
                    }
                    return true
                }

                override fun onTouchDown() {
                }

                override fun onTouchUp() {
                    // 重置归位线
                    DragHelper.resetBorderLines()
                }

                override fun onClickOther(index: Int) {
                }

                override fun getWidth(): Float = CanvasSize.width
                override fun getHeight(): Float = CanvasSize.height

                override fun onEdit() {
                }

                override fun onDelete() {
                }
            })
        }

        // Starts disabled with the pressed icon until a sky exists; scrollToSky or updateSky
        // enable it again.
        ivNone.apply {
            setImageResource(R.drawable.flow_ic_none_p)
            isEnabled = false
            setOnClickListener {
                // Removing the sky goes through the same undo and save path as choosing one.
                updateSky(null)
            }
        }

        llLocal.apply {
            visibility = View.VISIBLE
            btnLocal.setOnClickListener {
                // The launch input is null; the picked paths arrive in the callback registered in
                // initData.
                localLauncher?.launch(null)
            }
        }
        loading.apply {
            // The cancel button is hidden, but onCancel is still wired to leave the editor.
            // reloadLoading refetches the sort list and returns true.
            setHideCancel(true)
            setListener(object : CustomLoadingView.OnCustomLoadingListener {
                override fun onCancel() {
                    getOptionalLayoutId()
                }

                override fun reloadLoading(): Boolean {
                    segmentationViewModel.refresh()
                    return true
                }
            })
        }
    }

    private fun detectSky() {
        // The snapshot is rendered on the IO dispatcher, then segmentation is started on the main
        // thread with mode 1 as given. A mask result only produces a toast when MediaHelper finds
        // too little content; it never changes the draft.
        lifecycleScope.launch(Dispatchers.IO) {
            val bitmap = createSnapshot()
            if (null != bitmap) {
                withContext(Dispatchers.Main) {
                    // 图像分割 云天
                    FaceEffectManager.processBitmap(
                        bitmap,
                        1,
                        object : SegmentCallback {

                            override fun onSuccess(maskBitmap: Bitmap) {
                                if (!MediaHelper.hasEnoughContent(maskBitmap)) {
                                    showToast(getString(R.string.flow_not_sky))
                                }
                                FaceEffectManager.releaseEffect()
                            }

                            override fun onError(errorCode: Int, errorMsg: String) {
                                // Error code -1 triggers a model download, bounded by the view
                                // model's counter. Each completed download calls detectSky again,
                                // and another -1 increments the counter again. Once isBelowLimit
                                // is false, only the toast is shown. Any other error code shows
                                // its message and releases the effect.
                                if (-1 == errorCode) {
                                    if (segmentationViewModel.isBelowLimit()) {
                                        segmentationViewModel.increment()
                                        val helper = DownloadHelper()
                                        helper.setShowProgress(false)
                                        helper.downloadModel(
                                            { _, _ ->
                                                // 重新检测模型
                                                detectSky()
                                            },
                                            {
                                                showToast("Model file does not exist")
                                            })
                                    } else {
                                        showToast("Model file does not exist")
                                    }
                                } else {
                                    showToast(errorMsg)
                                    // 删除分割模型处理
                                    FaceEffectManager.releaseEffect()
                                }
                            }

                            override fun onPixels(pixel: ByteBuffer, w: Int, h: Int) {
                                // 不需要返回，立刻释放
                                FaceEffectManager.releaseEffect()
                            }
                        }
                    )
                }
            }
        }
    }

    /**
     * Builds a bitmap whose long side is 720 in the canvas aspect ratio. For example, ratio 16/9
     * gives 720x405, ratio 0.5 gives 360x720, and ratio exactly 1 gives 720x720. Returns null when
     * the draft has no scene or the snapshot fails; the VirtualVideo is released in both the
     * success and failure branches.
     */
    private fun createSnapshot(): Bitmap? {
        val aspectRatio = CanvasSize.aspectRatio
        var width = 720
        var height: Int
        if (aspectRatio > 1) {
            height = (width / aspectRatio).toInt()
        } else {
            height = width
            width = (height * aspectRatio).toInt()
        }
        val mediaInfo = viewModel.draft.mediaInfo
        val mediaObject = mediaInfo.scene
        mediaObject?.let {
            val video = VirtualVideo()
            video.addScene(mediaObject.copy())
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val success = video.getSnapshot(requireContext(), 1f, bitmap, true)
            if (success) {
                video.release()
                return bitmap
            } else {
                video.release()
            }
        }
        return null
    }

    /**
     * Applies or removes the sky, then always runs the same tail steps: sync the drag frame, post
     * ProjectDraftBuild, pause pager pages, and record the draft with the undo entry, which may be
     * null.
     */
    private fun updateSky(skyInfo: SkyInfo?) {
        val defaultIcon = R.drawable.flow_ic_none_p
        val pushToStack: UndoInfo?
        val mediaInfo = viewModel.draft.mediaInfo
        if (null != skyInfo) {
            ivNone.apply {
                setImageResource(R.drawable.flow_ic_none_n)
                isEnabled = true
            }
            val newMedia = skyInfo.media
            // Null media means nothing can be shown, so no undo is built and an error toast
            // appears. The shared steps after the outer branch still run.
            if (null != newMedia) {
                // 使用最新的继承旧的对象
                val oldMedia = mediaInfo.skyInfo?.media
                if (null != oldMedia) {
//                      按照旧媒体的缩放比例继承，再设置中心点
                    val widthRatio = 1f * newMedia.width / newMedia.height
                    val oldShowRectF = oldMedia.showRectF
                    var dx = min(oldShowRectF.width(), oldShowRectF.height()) / 2
                    var dy = dx
//                        dx dy 为旧媒体映射方框的一半宽高。则新的应该是
//                        根据高度计算宽度从而达到显示最大的
                    if (widthRatio > CanvasSize.aspectRatio) {
                        dx = dx * widthRatio / CanvasSize.aspectRatio
                    } else {
                        dy = dy / widthRatio * CanvasSize.aspectRatio
                    }
                    val rectF = RectF(
                        oldShowRectF.centerX() - dx, oldShowRectF.centerY() - dy,
                        oldShowRectF.centerX() + dx,
                        oldShowRectF.centerY() + dy,
                    )
                    newMedia.showRectF = rectF
                    newMedia.showAngle = oldMedia.showAngle
                } else {
//                    仅适配比例。保持居中为0.5f
                    val widthRatio = 1f * newMedia.width / newMedia.height
                    var dx = 0.5f
                    var dy = dx
//                        dx dy 为结果映射方框的一半宽高。则新的应该是
//                        根据高度计算宽度从而达到显示最大的
                    if (widthRatio > CanvasSize.aspectRatio) {
                        dx = 0.5f * widthRatio / CanvasSize.aspectRatio
                    } else {
                        dy = 0.5f / widthRatio * CanvasSize.aspectRatio
                    }
                    val rectF = RectF(
                        0.5f - dx, 0.5f - dy,
                        0.5f + dx, 0.5f + dy
                    )
                    newMedia.showRectF = rectF
                }
                // The undo label uses the revise string when getAnimSize is above zero, and the
                // increase string otherwise.
                val stringRes = if (mediaInfo.getAnimSize() > 0) {
                    R.string.flow_undo_media to R.string.flow_undo_revise
                } else {
                    R.string.flow_undo_media to R.string.flow_undo_increase
                }
                pushToStack = buildUndo(
                    "${getString(stringRes.first)} ${
                        getString(
                            stringRes.second
                        )
                    } ${getString(R.string.flow_menu_sky)}"
                )
                mediaInfo.skyInfo = skyInfo
                // The flip flag on the main media object follows whether a sky is set; if there is
                // no media object, a toast is shown instead.
                mediaInfo.mediaObject?.let {
                    FaceEffectManager.updateFlip(it, true)
                } ?: showToast(getString(R.string.flow_media_error))
            } else {
                pushToStack = null
                showToast(getString(R.string.flow_media_error))
            }
        } else {
            pushToStack = buildUndo(
                "${getString(R.string.flow_undo_media)} ${
                    getString(
                        R.string.flow_undo_delete
                    )
                } ${getString(R.string.flow_menu_sky)}"
            )
            ivNone.apply {
                setImageResource(defaultIcon)
                isEnabled = false
            }
            mediaInfo.skyInfo = null
            mediaInfo.mediaObject?.let {
                FaceEffectManager.updateFlip(it, false)
            }
        }
        updateDragRect()
        viewModel.postStatus(ProjectDraftBuild)
        pagerAdapter?.pauseFragments()
        viewModel.recordAndSave(pushToStack)
    }

    /**
     * Returns an undo entry holding a copy of the media info, but only while isInitialized is
     * false; after that it returns null. The entry therefore captures the state from before the
     * first sky change. In updateSky it is called before skyInfo is replaced, so the copy still
     * holds the old sky.
     */
    private fun buildUndo(tips: String): MediaUndo? {
        return if (!isInitialized) {
            isInitialized = true
            // 记录原始数据
            val mediaInfo = viewModel.draft.mediaInfo.onCopy()
            MediaUndo(tips, mediaInfo)
        } else {
            null
        }
    }

    /**
     * Places the drag frame from the sky's normalized rect scaled by CanvasSize. An empty rect is
     * first reset to 0..1 and pushed to the media. Example: 0.25..0.75 on a 720x1280 canvas
     * becomes 180..540 by 320..960. With no sky, the frame gets an empty RectF.
     */
    private fun updateDragRect() {
        val skyInfo = viewModel.draft.mediaInfo.skyInfo
        skyInfo?.media?.let {
            var showRect = it.showRectF
            if (showRect.isEmpty) {
                showRect = RectF(0f, 0f, 1f, 1f)
                it.showRectF = showRect
                it.refresh()
            }
            val rectF = RectF(
                showRect.left * CanvasSize.width,
                showRect.top * CanvasSize.height,
                showRect.right * CanvasSize.width,
                showRect.bottom * CanvasSize.height
            )
            dragView.setData(rectF, -it.showAngle.toFloat())
        } ?: dragView.setShowRect(RectF())
    }

    private fun DownloadHelper.downloadModel(
        success: (String, String) -> Unit,
        error: (() -> Unit)
    ) {
        // Progress is shown as a percentage with one decimal, e.g. 0.425 becomes "42.5 %". Success
        // requires both paths to be non-null; if either is missing, it is treated as an error.
        download(context, object : DownloadHelper.DownloadListener {
            override fun onStart() {
                showLoading(getString(R.string.common_downloading), cancelable = true)
            }

            override fun onProgress(percentage: Float) {
                val progress = String.format("%.1f %%", percentage * 100)
                showLoading(progress, cancelable = true)
            }

            override fun onError() {
                dismissLoading()
                error()
            }

            override fun onComplete(modelPath: String?, licensePath: String?) {
                dismissLoading()
                if (null != modelPath && null != licensePath) {
                    success(modelPath, licensePath)
                } else {
                    error()
                }
            }
        })
    }

    override fun initData() {
        // registerForActivityResult is only allowed before the fragment is started; the single
        // launcher created here is reused by every tap on the local button.
        val contract = FlowCallbackHolder.getAlbumContract()
        if (null != contract) {
            localLauncher = registerForActivityResult(contract, object : ActivityResultCallback<ArrayList<String>> {
                override fun onActivityResult(pathList: ArrayList<String>?) {
                    // Only the first picked path is used. It is wrapped with a sort of id "0" and
                    // the file's name, and localPath is set to the picked file itself.
                    if (null != pathList && pathList.size > 0) {
                        val sort = Sort("0", "local")
                        val networkData = NetworkData(File(pathList[0]).name)
                        val skyInfo = SkyInfo(sort, networkData)
                        skyInfo.localPath = pathList[0]
                        updateSky(skyInfo)
                    }
                }
            })
        }
    }

    override fun getOptionalLayoutId(): Int {
        viewModel.discardChanges()
        listener?.onCancel()
        return 0
    }

    override fun onDestroyView() {
        // dragView lives in the host container, so it is removed there before the view is torn
        // down. The pager fragments are then cleared and Glide's memory cache is emptied.
        listener?.container?.removeView(dragView)
        super.onDestroyView()
        pagerAdapter?.clearFragments()
        Glide.get(requireActivity()).clearMemory()
    }

    /**
     * If the cached file is valid, the sky is applied at once. Otherwise the downloaded file is
     * copied to localPath on the IO dispatcher and then applied on the main thread. If either path
     * is null, an error toast is shown.
     */
    override fun selectCategory(sort: Sort, categoryInfo: CategoryInfo, position: Int) {
        val data = categoryInfo.networkData
        // The list's "none" entry removes the sky.
        if (data.id == "0") {
            updateSky(null)
            return
        }
        val skyInfo = SkyInfo(sort, data)
        val localPath = skyInfo.localPath
        if (CachePathManager.isValid(localPath)) {
            updateSky(skyInfo)
        } else {
            val downPath = categoryInfo.downPath
            if (null != localPath && null != downPath) {
                lifecycleScope.launch(Dispatchers.IO) {
                    FileUtils.syncCopyFile(File(downPath), File(localPath), null)
                    withContext(Dispatchers.Main) {
                        updateSky(skyInfo)
                    }
                }
            } else {
                showToast(getString(R.string.flow_unknown_error))
            }
        }
    }

    override fun getSortTitle(sort: Sort?): String {
        val categoryInfo = viewModel.draft.mediaInfo.skyInfo
        // Returns the current sky's network id, or "0" when no sky is set, which is the same id
        // the none entry carries.
        return categoryInfo?.networkData?.id ?: "0"
    }

    override fun isCategoryVisible(sort: Sort, categoryInfo: CategoryInfo): Boolean {
        // An entry is visible only when its file already passes CachePathManager.isValid, at a
        // path built from the hashed file URL plus ".mp4".
        val localPath = CachePathManager.getMediaPath(CachePathManager.hashUrl(categoryInfo.networkData.file) + ".mp4")
        return CachePathManager.isValid(localPath)
    }

    companion object {
        @JvmStatic
        fun newInstance(): SegmentationFragment {
            return SegmentationFragment()
        }
    }
}

/*
 * Lets the user choose a mask shape for the current collage media, fetch and unpack it if needed,
 * and tune its edge color, feather and edge thickness. initViews adds a MaskView overlay to the
 * host container, wires the controls, then fills the category list from MaskViewModel. A tapped
 * item goes through onCategoryDownloaded to saveMaskInfo, which stores a MaskInfo on collageInfo,
 * pushes it to the media and rebuilds the overlay's render. Drags on the overlay come back through
 * onChange, which writes the new geometry into that same MaskInfo and refreshes the media.
 */
package com.dalrivio.veflow.ui.fragment.collage

import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.alvaza.BaseVirtual
import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.models.MaskObject
import com.dalrivio.common.helper.initLinear
import com.dalrivio.common.widget.SeekBarExtView
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.bean.data.MaskInfo
import com.dalrivio.veflow.bean.type.MaskType
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.ui.adapter.MaskAdapter
import com.dalrivio.veflow.ui.fragment.BaseDownloadFragment
import com.dalrivio.veflow.viewmodel.CollageViewModel
import com.dalrivio.veflow.viewmodel.MaskViewModel
import com.dalrivio.veflow.widget.ColorDragView
import com.dalrivio.veflow.widget.mask.CircularRender
import com.dalrivio.veflow.widget.mask.FiveStarRender
import com.dalrivio.veflow.widget.mask.LinearRender
import com.dalrivio.veflow.widget.mask.LoveRender
import com.dalrivio.veflow.widget.mask.MaskRender
import com.dalrivio.veflow.widget.mask.MaskView
import com.dalrivio.veflow.widget.mask.MirrorRender
import com.dalrivio.veflow.widget.mask.NoneRender
import com.dalrivio.veflow.widget.mask.QuadrilateralRender
import com.dalrivio.veflow.widget.mask.RectangleRender
import app.download.DownloadStatus
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MaskFragment : BaseDownloadFragment(), MaskView.OnMaskListener {
    /**
     * Both scales are 1, so a stored fraction maps straight to a seekbar position: feather 0.3
     * with max 100 gives progress 30 in initView, and saveMaskToMedia turns 30 back into 30 / 100
     * * 1 = 0.3.
     */
    private val featherScale = 1
    private val edgeSizeScale = 1
    /**
     * Both view models are scoped to the activity, so their data outlives this fragment's view;
     * they must not be read before the fragment is attached, since requireActivity throws then.
     */
    private val maskViewModelLazy = lazy {
        ViewModelProvider(requireActivity())[MaskViewModel::class.java]
    }
    private val maskViewModel by maskViewModelLazy
    private val collageViewModelLazy = lazy {
        ViewModelProvider(requireActivity())[CollageViewModel::class.java]
    }
    private val collageViewModel by collageViewModelLazy

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_mask
    }

    private var maskView: MaskView? = null
    override fun initViews() {
        initView()
        initAdapter()
        // The list always starts with a local "none" entry marked as downloaded, followed by the
        // fetched categories, and categories already present in the mask cache are marked as
        // downloaded too. If the result is a failure, getOrNull yields null and only the "none"
        // entry is shown. The adapter used here is created in initAdapter, which runs before this
        // observer is registered.
        maskViewModel.categoryResult.observe(viewLifecycleOwner, Observer { result ->
            result?.let {
                val list: MutableList<CategoryInfo> = arrayListOf()
                val none = NetworkData(getString(R.string.flow_none))

                val any = CategoryInfo(none)
                any.downStatue = DownloadStatus.DOWN_SUCCESS
                list.add(any)
                it.getOrNull()?.forEach { cate ->
                    if (isCategoryLocal(cate)) {
                        cate.downStatue = DownloadStatus.DOWN_SUCCESS
                    }
                    list.add(cate)
                }
                maskViewModel.setItems(list)
                collageViewModel.collageInfo.value?.apply {
                    categoryAdapter.selectById(maskInfo?.networkData?.id)
                }
                requireView().findViewById<RecyclerView>(R.id.rvMask)
                    .scrollToPosition(categoryAdapter.selectedPosition)
            }
        })
        // When the activity-scoped model already holds items, for example after the view is
        // recreated, only the selection and scroll position are restored; otherwise refresh
        // reloads the list and the observer above does the rest.
        if (maskViewModel.items.size > 0) {
            collageViewModel.collageInfo.value?.apply {
                categoryAdapter.selectById(maskInfo?.networkData?.id)
            }
            requireView().findViewById<RecyclerView>(R.id.rvMask)
                .scrollToPosition(categoryAdapter.selectedPosition)
        } else {
            maskViewModel.refresh()
        }
    }


    /**
     * Besides choosing the render class, each branch sets the visibility of the mask and maskEdge
     * views. maskEdge is shown for line, mirror, round, star and love, and hidden for rectangle,
     * quadrilateral and the fallback. mask is shown only in the fallback.
     */
    private fun createRender(type: MaskType): MaskRender {
        val render: MaskRender
        when (type) {
            MaskType.LINE -> {
                requireView().findViewById<View>(R.id.mask).visibility = View.GONE
                requireView().findViewById<View>(R.id.maskEdge).visibility = View.VISIBLE
                render = LinearRender(requireContext())
            }

            MaskType.MIRROR -> {
                requireView().findViewById<View>(R.id.mask).visibility = View.GONE
                requireView().findViewById<View>(R.id.maskEdge).visibility = View.VISIBLE
                render = MirrorRender(requireContext())
            }

            MaskType.ROUND -> {
                requireView().findViewById<View>(R.id.mask).visibility = View.GONE
                requireView().findViewById<View>(R.id.maskEdge).visibility = View.VISIBLE
                render = CircularRender(requireContext())
            }

            MaskType.RECTANGLE -> {
                requireView().findViewById<View>(R.id.mask).visibility = View.GONE
                requireView().findViewById<View>(R.id.maskEdge).visibility = View.GONE
                render = RectangleRender(requireContext())
            }

            MaskType.STAR -> {
                requireView().findViewById<View>(R.id.mask).visibility = View.GONE
                requireView().findViewById<View>(R.id.maskEdge).visibility = View.VISIBLE
                render = FiveStarRender(requireContext())
            }

            MaskType.LOVE -> {
                requireView().findViewById<View>(R.id.mask).visibility = View.GONE
                requireView().findViewById<View>(R.id.maskEdge).visibility = View.VISIBLE
                render = LoveRender(requireContext())
            }

            MaskType.QUADRILATERAL -> {
                requireView().findViewById<View>(R.id.mask).visibility = View.GONE
                requireView().findViewById<View>(R.id.maskEdge).visibility = View.GONE
                render = QuadrilateralRender(requireContext())
            }

            else -> {
                requireView().findViewById<View>(R.id.mask).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.maskEdge).visibility = View.GONE
                render = NoneRender(requireContext())
            }
        }
        return render
    }

    /**
     * The adapter wraps the same list object that maskViewModel.items holds, so setItems in the
     * observer feeds it. On a tap, an item already downloaded or with a valid cached download path
     * is applied at once; anything else goes to startDownload.
     */
    private fun initAdapter() {
        categoryAdapter = MaskAdapter(maskViewModel.items)
        categoryAdapter.apply {
            requireView().findViewById<RecyclerView>(R.id.rvMask).initLinear(this, requireContext(), 0)
            setOnItemClickListener { _, _, position ->
                categoryAdapter.selectedPosition = position
                val item = categoryAdapter.selectedItem ?: return@setOnItemClickListener
                if (item.downStatue == DownloadStatus.DOWN_SUCCESS
                    || CachePathManager.isValid(item.downPath)
                ) {
                    onCategoryDownloaded(item)
                } else {
                    startDownload(item)
                }
            }
        }
    }

    /**
     * A category counts as local when the cache path derived from its file name is valid.
     */
    private fun isCategoryLocal(info: CategoryInfo): Boolean {
        return CachePathManager.isValid(CachePathManager.getMaskPath(info.networkData.file))
    }

    /**
     * For each geometry value, the live keyframe on the overlay wins over the stored MaskInfo, so
     * rebuilding the render keeps the user's current drag state. Nothing happens when there is no
     * host container.
     */
    private fun applyKeyFrameToRender(maskInfo: MaskInfo) {
        val size = maskView?.keyFrame?.size ?: maskInfo.size
        val angle = maskView?.keyFrame?.angle ?: maskInfo.angle
        val center = maskView?.keyFrame?.center ?: maskInfo.center
        val cornerRadius = maskView?.keyFrame?.cornerRadius ?: maskInfo.cornerRadius
        listener?.container?.let { container ->
            val render = createRender(maskInfo.type)
            collageViewModel.collageInfo.value?.mediaObject?.apply {
                // No display rect yet: fit the media into the container
                val showRectF = if (showRectF.isEmpty) {
                    val videoRatio: Float = width * 1.0f / height
                    val frmRatio: Float = container.width * 1.0f / container.height

                    if (videoRatio > frmRatio) {
                        val showHeight = frmRatio / videoRatio
                        val offY = (1 - showHeight) / 2
                        RectF(0.0f, offY, 1.0f, 1 - offY)
                    } else {
                        val showWidth =
                            videoRatio / frmRatio
                        val offX = (1 - showWidth) / 2
                        RectF(offX, 0.0f, 1 - offX, 1.0f)
                    }
                } else this.showRectF
                val layerRectF = RectF(
                    0f,
                    0f,
                    container.width.toFloat(),
                    container.height.toFloat()
                )
                // The render gets its own copy of the rect and the media's rotation with its sign
                // flipped. Keyframe values are set only after init.
                render.init(RectF(showRectF), layerRectF, -showAngle)
                render.keyframe.size = size
                render.keyframe.angle = angle
                render.keyframe.center = center
                render.keyframe.cornerRadius = cornerRadius
            }
            // The render is installed even when collageInfo is null, in which case it was never
            // given its rects or keyframe.
            maskView?.setMaskRender(render)
        }
    }

    private fun initView() {
        // The overlay fills the host container, and registering this fragment as its listener
        // routes drags to onChange and touches to onDown.
        maskView = MaskView(context, null).also {
            it.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            it.setListener(this)
        }
        listener?.container?.addView(maskView)
        requireView().findViewById<ColorDragView>(R.id.colorView)
            .setChangedListener { _, _ ->
                saveMaskToMedia()
            }
        requireView().findViewById<SeekBarExtView>(R.id.barEclosion)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    bar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // Only user drags write back. The progress values set further down in initView
                    // report fromUser as false, so restoring the sliders does not resave the mask.
                    if (fromUser) saveMaskToMedia()
                }

                override fun onStartTrackingTouch(bar: SeekBar) {}
                override fun onStopTrackingTouch(bar: SeekBar) {}
            })
        requireView().findViewById<SeekBarExtView>(R.id.barThickness)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    bar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    if (fromUser) saveMaskToMedia()
                }

                override fun onStartTrackingTouch(bar: SeekBar) {}
                override fun onStopTrackingTouch(bar: SeekBar) {}
            })

        // Restores the controls and the overlay from a mask already on the collage; with no mask,
        // only the color is reset to black.
        collageViewModel.collageInfo.value?.maskInfo?.apply {
            requireView().findViewById<ColorDragView>(R.id.colorView).setSelectColor(edgeColor)
            requireView().findViewById<SeekBarExtView>(R.id.barEclosion).progress =
                (feather / featherScale * requireView().findViewById<SeekBarExtView>(R.id.barEclosion).max).toInt()
            requireView().findViewById<SeekBarExtView>(R.id.barThickness).progress =
                (edgeSize / edgeSizeScale * requireView().findViewById<SeekBarExtView>(R.id.barThickness).max).toInt()
            applyKeyFrameToRender(this)
        } ?: requireView().findViewById<ColorDragView>(R.id.colorView).setSelectColor(Color.BLACK)
    }

    /**
     * Geometry defaults (half size, zero angle, center at the origin, zero corner radius) apply
     * only when the overlay has no keyframe. The mask must be stored on collageInfo before
     * saveMaskToMedia, because that method reads it from there. The render is rebuilt last, from
     * the same values.
     */
    private fun saveMaskInfo(maskInfo: MaskInfo) {
        maskInfo.registered()
        val size =
            maskView?.keyFrame?.size ?: BaseVirtual.SizeF(1 / 2f, 1 / 2f)
        val angle = maskView?.keyFrame?.angle ?: 0f
        val center =
            maskView?.keyFrame?.center ?: PointF(0.0f, 0.0f)
        val cornerRadius = maskView?.keyFrame?.cornerRadius ?: 0f
        maskInfo.size.set(size.width, size.height)
        maskInfo.angle = angle
        maskInfo.center.set(center)
        maskInfo.cornerRadius = cornerRadius
        collageViewModel.collageInfo.value?.maskInfo = maskInfo
        saveMaskToMedia()
        applyKeyFrameToRender(maskInfo)
    }

    override fun onCategoryDownloaded(info: CategoryInfo) {
        val maskInfo = MaskInfo(info.networkData)
        // The entry with id "0" is applied without any file check. An already unpacked mask is
        // applied directly, and anything else is unpacked first.
        if (info.networkData.id == "0") {
            saveMaskInfo(maskInfo)
        } else if (CachePathManager.isValid(maskInfo.localPath)) {
            saveMaskInfo(MaskInfo(info.networkData))
        } else {
            val filterPath = info.downPath
            if (maskInfo.localPath == null || filterPath == null) {
                showToast(getString(R.string.flow_unknown_error))
                return
            }
            // Unzipping runs on the IO dispatcher in the view's lifecycle scope, so it is
            // cancelled if the view is destroyed. The mask is applied, or the IOException shown,
            // back on the main thread.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                try {
                    FileUtils.unzip(filterPath, maskInfo.localPath)
                    withContext(Dispatchers.Main) {
                        saveMaskInfo(MaskInfo(info.networkData))
                    }
                } catch (e: IOException) {
                    withContext(Dispatchers.Main) {
                        showToast(e.toString())
                    }
                }
            }
        }
    }

    /**
     * A null frame is ignored. The point list is replaced, not appended to. If the collage has no
     * mask, maskObject is set to null before the refresh.
     */
    override fun onChange(frame: MaskObject.KeyFrame?) {
        frame?.let { keyFrame ->
            collageViewModel.collageInfo.value?.apply {
                maskInfo?.apply {
                    pointF.clear()
                    pointF.addAll(keyFrame.pointFList)
                    angle = keyFrame.angle
                    center.set(keyFrame.center)
                    size.set(keyFrame.size.width, keyFrame.size.height)
                    cornerRadius = keyFrame.cornerRadius
                }
                mediaObject.maskObject = maskInfo?.getMaskObject()
                mediaObject.refresh()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the overlay that initView added, so a recreated view does not stack a second
        // MaskView in the shared container.
        listener?.container?.removeView(maskView)
    }

    /**
     * Any touch on the overlay pauses playback through the host listener.
     */
    override fun onDown() {
        listener?.pausePlayback()
    }

    /**
     * Reads the color and both slider fractions into the stored mask, then rebuilds the media's
     * mask object and refreshes it. With no stored mask, the media's mask object is cleared.
     */
    private fun saveMaskToMedia() {
        collageViewModel.collageInfo.value?.apply {
            maskInfo?.also {
                it.edgeColor = requireView().findViewById<ColorDragView>(R.id.colorView).color
                it.feather = requireView().findViewById<SeekBarExtView>(R.id.barEclosion).progress
                    .times(1.0f) / requireView().findViewById<SeekBarExtView>(R.id.barEclosion).max.toFloat() * featherScale
                it.edgeSize = requireView().findViewById<SeekBarExtView>(R.id.barThickness).progress
                    .times(1.0f) / requireView().findViewById<SeekBarExtView>(R.id.barThickness).max.toFloat() * edgeSizeScale
            }
            mediaObject.maskObject = maskInfo?.getMaskObject()
            mediaObject.refresh()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): MaskFragment {
            return MaskFragment()
        }
    }
}

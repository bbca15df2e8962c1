/*
 * Builds the lite camera menu bar. Taps on its buttons either go to a LiteMenuListener taken from
 * the host context or open tone and filter popups bound to the activity-scoped view models. When
 * tone configs change, a tone reset fires or the camera mode changes, refreshMenuState reads the
 * view model and RecorderCore state again and redraws the icons, checkbox states and ratio label.
 * Child views come through a per-view cache that is emptied in onDestroyView, so lookups only
 * return views between view creation and destruction.
 */
package com.dalrivio.camera.ui.lite

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.lannovo.glide.GlideLoader
import com.alvaza.base.lib.ui.ExtCircleImageView
import com.alvaza.base.lib.ui.RotateImageView
import com.alvaza.base.lib.utils.CoreUtils
import com.alvaza.recorder.api.RecorderCore
import com.dalrivio.camera.ui.lite.popup.FilterMenuPopup
import com.dalrivio.camera.ui.lite.popup.ToneMenuPopup
import com.dalrivio.camera.viewmodel.CameraViewModel
import com.dalrivio.camera.viewmodel.ToneViewModel
import com.dalrivio.common.base.BaseFragment
import app.resids.DrawableResIds
import app.resids.LayoutIds
import app.resids.MixedResIds

/**
 * 精简版菜单栏 Fragment
 */
class MenuFragment : BaseFragment() {

    /**
     * Set in onAttach from the host context. Click handlers use safe calls, so they do nothing
     * while it is null.
     */
    private var listener: LiteMenuListener? = null

    /**
     * 模式索引，点击 btnMode 时至少设为 3
     */
    private var selectedMode = 0

    /**
     * Scoped to the activity, so other fragments of that activity share this same CameraViewModel
     * instance. It is created on first access, which needs the fragment to be attached.
     */
    private val cameraViewModel by lazy {
        ViewModelProvider(requireActivity()).get(CameraViewModel::class.java)
    }
    private val toneViewModel by lazy {
        ViewModelProvider(requireActivity()).get(ToneViewModel::class.java)
    }

    /**
     * 每个菜单项的宽度设为屏幕宽度的 1/5.6
     */
    private fun updateChildWidths() {
        val displayMetrics = CoreUtils.getMetrics()
        // Every direct child of groupMenu gets the same width. For example, a 1080 px wide screen
        // gives 1080 / 5.6 = 192.857, which is truncated to 192 px per item.
        val childCount = (getChildView(MixedResIds.groupMenu) as LinearLayout).childCount
        val screenWidth = displayMetrics.widthPixels
        val childWidth = (screenWidth / 5.6).toInt()
        for (i in 0 until childCount) {
            val child = (getChildView(MixedResIds.groupMenu) as LinearLayout).getChildAt(i)
            val layoutParams = child.layoutParams as LinearLayout.LayoutParams
            layoutParams.width = childWidth
            child.layoutParams = layoutParams
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the host context does not implement LiteMenuListener.
        listener = context as LiteMenuListener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed and
        // are not registered twice when the view is recreated.
        toneViewModel.configsData.observe(viewLifecycleOwner, Observer { _ ->
            refreshMenuState()
        })

        toneViewModel.resetEvent.observe(viewLifecycleOwner, Observer { _ ->
            refreshMenuState()
        })

        cameraViewModel.modeData.observe(viewLifecycleOwner, Observer { _ ->
            refreshMenuState()
        })

        cameraViewModel.latestImagePath.observe(viewLifecycleOwner, Observer { imagePath ->
            GlideLoader.loadCover(Glide.with(this), getChildView(MixedResIds.ivAlbumCover) as ExtCircleImageView, imagePath)
        })

        // 菜单项宽度
        updateChildWidths()
    }

    override fun getLayoutId(): Int {
        return LayoutIds.menu
    }

    override fun initViews() {
        // 闪光灯
        getChildView(MixedResIds.menu_flash)!!.setOnClickListener {
            listener?.switchFlash()
        }
        getChildView(MixedResIds.menuHide)!!.setOnClickListener {
            listener?.hide()
        }
        getChildView(MixedResIds.ivCancel)!!.setOnClickListener {
            listener?.cancel()
        }

        (getChildView(MixedResIds.menu_beauty) as CheckBox).setOnCheckedChangeListener { buttonView, isChecked ->
            listener?.setBeautyEnabled(isChecked)
        }
        (getChildView(MixedResIds.menuDefaultBeauty) as CheckBox).setOnCheckedChangeListener { buttonView, isChecked  ->
            if (listener != null) {
                // The default beauty intensity becomes 0.8 when checked and 0.0 when unchecked.
                // The listener is only tested for null, never called, and notifyRefresh is then
                // called on the view model.
                cameraViewModel.defaultBeautyInfo
                    .setIntensity(if (isChecked) 0.8f else 0.0f)
                cameraViewModel.notifyRefresh()
            }
        }
        // 边框线开关
        (getChildView(MixedResIds.btnBorderLine) as CheckBox).setOnCheckedChangeListener { _, isChecked ->
            listener?.setGridEnabled(isChecked)
        }
        // 调色
        (getChildView(MixedResIds.btnTone) as RotateImageView).setOnClickListener { v ->
            val popup = ToneMenuPopup()
            popup.show(requireActivity(), v, toneViewModel)
        }
        (getChildView(MixedResIds.btnProportion) as TextView).setOnClickListener { v ->
            val filterMenuPopup = FilterMenuPopup()
            filterMenuPopup.show(requireActivity(), v, cameraViewModel.currentMode, listener)
        }
        // 开始拍摄
        (getChildView(MixedResIds.btnRecord) as ImageView).setOnClickListener {
            listener?.setRecording(true)
        }
        (getChildView(MixedResIds.btnMode) as RotateImageView).setOnClickListener {
            // Raises selectedMode to 3 only if it is lower. Values of 3 or more are left alone, so
            // repeated taps change nothing.
            if (selectedMode < 3) selectedMode = 3
        }
        // 相册封面
        (getChildView(MixedResIds.ivAlbumCover) as ExtCircleImageView).setOnClickListener {
            listener?.applyTone()
        }
        // 初始化菜单状态
        refreshMenuState()

        // 加载相册封面
        cameraViewModel.loadLatestImage(requireActivity().contentResolver)
    }

    /**
     * 刷新菜单栏状态数据
     */
    private fun refreshMenuState() {
        val sensitivity = toneViewModel.graininess

        // 调色按钮图标
        val icon = when {
            // Ranges are checked in order. Values from 0.01 to 0.75 inclusive, such as 0.5 or
            // 0.75, give iconMid. Anything above 0.75, such as 0.9, gives iconHigh. Anything below
            // 0.01, negatives included, falls to iconLow.
            sensitivity >= 0.01 && sensitivity <= 0.75f -> DrawableResIds.iconMid
            sensitivity > 0.75f -> DrawableResIds.iconHigh
            else -> DrawableResIds.iconLow
        }
        (getChildView(MixedResIds.btnTone) as RotateImageView).setImageResource(icon)

        // 闪光灯，前置摄像头时不可用
        if (RecorderCore.isFaceFront()) {
            (getChildView(MixedResIds.menu_flash)!! as CheckBox).isEnabled = false
        } else {
            (getChildView(MixedResIds.menu_flash)!! as CheckBox).isEnabled = true
            (getChildView(MixedResIds.menu_flash)!! as CheckBox).isChecked = RecorderCore.getFlashMode()
        }

        cameraViewModel?.let {
            // The beauty checkbox is checked only when skinBeauty's defaultValue is above zero,
            // and it keeps its state when skinBeauty is null. Changing isChecked here fires the
            // listener set in initViews, which calls setBeautyEnabled.
            it.skinBeauty?.let { skinBeauty ->
                (getChildView(MixedResIds.menu_beauty) as CheckBox).isChecked = skinBeauty.defaultValue > 0
            }
        }

        // 边框线
        listener?.let {
            (getChildView(MixedResIds.btnBorderLine) as CheckBox).isChecked = it.isShowing()
        }
        // 画幅比例
        when (cameraViewModel.mode) {
            // Modes 1 to 5 map to the labels below. Any other value, including 0, shows 2.35:1.
            1 -> (getChildView(MixedResIds.btnProportion) as TextView).text = "1:1"
            2 -> (getChildView(MixedResIds.btnProportion) as TextView).text = "3:4"
            3 -> (getChildView(MixedResIds.btnProportion) as TextView).text = "4:3"
            4 -> (getChildView(MixedResIds.btnProportion) as TextView).text = "9:16"
            5 -> (getChildView(MixedResIds.btnProportion) as TextView).text = "16:9"
            else -> (getChildView(MixedResIds.btnProportion) as TextView).text = "2.35:1"
        }
    }

    /**
     * Starts at 0 and changes only through btnMode taps.
     */
    fun getSelectedMode(): Int {
        return selectedMode
    }

    /**
     * The safe call does nothing when the view is unavailable, such as before onViewCreated or
     * after onDestroyView.
     */
    fun setFlashEnabled(enable: Boolean) {
        (getChildView(MixedResIds.menu_flash) as CheckBox?)?.isEnabled = enable
    }

    companion object {
        fun newInstance(): MenuFragment {
            val fragment = MenuFragment()
            val args = Bundle()
            // Attaches an empty arguments Bundle, which nothing in this class reads.
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Maps view ids to the views found for them. It is created on first lookup and cleared along
     * with the view.
     */
    private var viewCache: HashMap<Int, View?>? = null
    open fun getChildView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A null entry, whether absent or stored after a failed findViewById, triggers a fresh
        // lookup, so misses are retried rather than kept.
        if (view == null) {
            // Returns null without touching the cache when no view exists yet or it has been
            // destroyed.
            val rootView = getView() ?: return null
            view = rootView.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here stops views from a destroyed layout being returned once the fragment's
        // view is recreated.
        clearCache()
    }

    override fun clearCache() {
        viewCache?.clear()
    }
}

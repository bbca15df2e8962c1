/*
 * Lets the user tune the draft's color toning values from one shared seek bar, with three tabs
 * (light effect, hue, detail) that each hold a RadioGroup for picking the parameter to edit.
 * applyProgress turns the bar's fraction into that parameter's stored value in
 * viewModel.draft.toningInfo and posts ProjectDraftEffect. updateSeekBar goes the other way and
 * turns the stored value back into a bar position when the tab or parameter changes. Undo
 * snapshots come from createUndo before a change and are handed to viewModel.recordAndSave once a
 * drag ends or a reset is done. All views are looked up through getCachedView, whose cache is
 * cleared in onDestroyView.
 */
package com.dalrivio.veflow.ui.fragment

import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import app.callback.ActionCallback
import com.dalrivio.common.ui.dialog.OptionsDialog
import com.dalrivio.common.widget.ReboundHorScrollView
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.data.ToningInfo
import com.dalrivio.veflow.bean.info.ToningUndo
import com.dalrivio.veflow.bean.type.ProjectDraftEffect
import com.dalrivio.veflow.widget.SeekBarToningView

/*
 *调色
 */
class ToningFragment : BaseFlowFragment() {
    /**
     * Factory for a new fragment with no arguments.
     */
    companion object {
        @JvmStatic
        fun newInstance() = ToningFragment()
    }
    /**
     * Asks the user to confirm a reset. Only onSuccess acts, by calling resetToningValues;
     * onFailure does nothing, so cancelling leaves the draft unchanged.
     */
    private fun showResetDialog() {
        val dialog = OptionsDialog.create(
            requireContext(),
            getString(R.string.flow_reset_title),
            getString(R.string.flow_reset_prompt),
            getString(R.string.flow_sure),
            getString(R.string.flow_cancel),
            true,
            true,
            object : ActionCallback {
                override fun onSuccess() {
                    //重置调色值
                    resetToningValues()
                }

                override fun onFailure() {

                }
            },
            null
        )
        dialog.show()
    }
    /**
     * The undo is created before toningInfo is replaced, so any snapshot holds the old values.
     * After the draft gets a fresh ToningInfo, the bar is refreshed for the checked button of the
     * visible tab, and then the undo is recorded.
     */
    private fun resetToningValues() {
        getCachedView<TextView>(R.id.btnReset)?.isEnabled = false
        val undo = createUndo(getString(R.string.flow_undo_reset) + " " + getString(R.string.flow_menu_toning))
        viewModel.draft.toningInfo = ToningInfo()
        viewModel.postStatus(ProjectDraftEffect)
        val hsLightEffect = getCachedView<ReboundHorScrollView>(R.id.hsLightEffect)
        // The first visible tab wins. A missing group gives -1, which hits updateSeekBar's else
        // branch and shows 0. If no tab is visible, the bar is left as it was.
        if (hsLightEffect?.visibility == View.VISIBLE){
            val rbId = getCachedView<RadioGroup>(R.id.rgMenuLightEffect)?.checkedRadioButtonId?: -1
            updateSeekBar(rbId)
        }else{
            val hsDetail = getCachedView<ReboundHorScrollView>(R.id.hsDetail)
            if (hsDetail?.visibility == View.VISIBLE){
                val rbId = getCachedView<RadioGroup>(R.id.rgMenuDetail)?.checkedRadioButtonId?: -1
                updateSeekBar(rbId)
            }else{
                val hsHue = getCachedView<ReboundHorScrollView>(R.id.hsHue)
                if (hsHue?.visibility == View.VISIBLE){
                    val rbId = getCachedView<RadioGroup>(R.id.rgMenuHue)?.checkedRadioButtonId?: -1
                    updateSeekBar(rbId)
                }
            }
        }
        viewModel.recordAndSave(undo)
    }

    /**
     * 创建一个待撤销的工作集
     */
    private fun createUndo(name: String): ToningUndo? {
        // Returns a snapshot only while isInitialized is false, then sets the flag. Every later
        // call returns null while the flag stays true. The snapshot is toningInfo?.onCopy(), which
        // is null when the draft has no toningInfo.
        if (!isInitialized) {
            isInitialized = true
            return ToningUndo(name, viewModel.draft.toningInfo?.onCopy())
        }
        return null
    }

    /**
     * 把进度值应用到当前选中的调色参数
     */
    private fun applyProgress(value: Float) {

        // Any user change enables reset. The value is a fraction in [0,1] that comes from the seek
        // bar listener.
        getCachedView<TextView>(R.id.btnReset)?.isEnabled = true

        // Creates a default ToningInfo the first time a value is set, so the when below always has
        // an object to write into.
        var info = viewModel.draft.toningInfo
        if (info == null) {
            viewModel.draft.toningInfo = ToningInfo()
            info = viewModel.draft.toningInfo
        }

        if (info != null) {
            val checkedId: Int?
            val hsLightEffect = getCachedView<ReboundHorScrollView>(R.id.hsLightEffect)
            if (hsLightEffect?.visibility == View.VISIBLE){
                checkedId = getCachedView<RadioGroup>(R.id.rgMenuLightEffect)?.checkedRadioButtonId
            }else{
                val hsDetail = getCachedView<ReboundHorScrollView>(R.id.hsDetail)
                if (hsDetail?.visibility == View.VISIBLE){
                    checkedId = getCachedView<RadioGroup>(R.id.rgMenuDetail)?.checkedRadioButtonId
                }else{
                    val hsHue = getCachedView<ReboundHorScrollView>(R.id.hsHue)
                    if (hsHue?.visibility == View.VISIBLE){
                        checkedId = getCachedView<RadioGroup>(R.id.rgMenuHue)?.checkedRadioButtonId
                    }else{
                        // If no tab is visible, the light effect group's checked button is used.
                        checkedId = getCachedView<RadioGroup>(R.id.rgMenuLightEffect)?.checkedRadioButtonId
                    }
                }
            }


            // The result is the number shown in the label, whichever parameter it is. Most
            // parameters store value*2-1 in [-1,1]: 0.75 stores 0.5 and shows 50. Contrast and
            // saturation store value*2 in [0,2] and show the stored value minus 1: 0.75 stores 1.5
            // and shows 50. Sharpen, shadow, graininess and fade store the fraction itself: 0.3
            // shows 30.
            val brightnessValue = when (checkedId) {
                R.id.btnBrightness -> {
                    info.brightnessValue = value * 2f - 1f
                    info.brightnessValue
                }
                R.id.btnContrast -> {
                    info.contrastValue = value * 2f
                    info.contrastValue - 1f
                }
                R.id.btnSaturation -> {
                    info.saturationValue = value * 2f
                    info.saturationValue - 1f
                }
                R.id.btnSharpen -> {
                    info.sharpenValue = value
                    info.sharpenValue
                }
                R.id.btnTemperature -> {
                    info.temperatureValue = value * 2f - 1f
                    info.temperatureValue
                }
                R.id.btnTint -> {
                    info.tintValue = value * 2f - 1f
                    info.tintValue
                }
                R.id.btnVignette -> {
                    // Vignette is the only branch that also writes an id next to its value.
                    info.vignetteValue = value * 2f - 1f
                    //晕影滤镜id
                    info.vignetteId = 65553
                    info.vignetteValue
                }
                R.id.btnHightlight -> {
                    info.hightlightValue = value * 2f - 1f
                    info.hightlightValue
                }
                R.id.btnShadow -> {
                    info.shadowValue = value
                    info.shadowValue
                }
                R.id.btnGraininess -> {
                    info.graininessValue = value
                    info.graininessValue
                }
                R.id.btnLightSensation -> {
                    info.lightSensationValue = value * 2f - 1f
                    info.lightSensationValue
                }
                R.id.btnFade -> {
                    info.fadeValue = value
                    info.fadeValue
                }
                R.id.btnExposure -> {
                    info.exposureValue = value * 2f - 1f
                    info.exposureValue
                }
                else -> 0f
            }
            // toInt truncates toward zero, so -0.555 shows -55.
            getCachedView<TextView>(R.id.tvProgress)?.text = String.format("%d", (brightnessValue * 100).toInt())
            // Tells observers the draft's effect settings changed so the preview can redraw.
            viewModel.postStatus(ProjectDraftEffect)
        }

    }

    /**
     * 更新seekbar
     */
    private fun updateSeekBar(checkedId: Int) {
        // Inverse of applyProgress's mapping. It also creates a default ToningInfo when none
        // exists. Each branch passes 50 to setDefaultValue for parameters kept in [-1,1] or [0,2],
        // and 0 for those kept in [0,1].
        var info = viewModel.draft.toningInfo
        if (info == null) {
            viewModel.draft.toningInfo = ToningInfo()
            info = viewModel.draft.toningInfo
        }

        if (info != null) {
            val brightnessValue = when (checkedId) {
                R.id.btnBrightness -> {
                    getCachedView<SeekBarToningView>(R.id.seekBar)?.setDefaultValue(50)
                    // Progress = max*(v+1)/2. With max 100, a brightness of 0.5 gives 75 and 0
                    // gives 50.
                    getCachedView<SeekBarToningView>(R.id.seekBar)?.progress = (getCachedView<SeekBarToningView>(
                        R.id.seekBar
                    )?.max?.times(((info.brightnessValue + 1f) / 2f)))?.toInt() ?: 100

                    info.brightnessValue
                }
                R.id.btnContrast -> {
                    getCachedView<SeekBarToningView>(R.id.seekBar)?.setDefaultValue(50)
                    getCachedView<SeekBarToningView>(R.id.seekBar)?.progress = (getCachedView<SeekBarToningView>(
                        R.id.seekBar
                    )?.max?.times((info.contrastValue.coerceAtMost(2f) / 2f)))?.toInt() ?: 100
                    info.contrastValue - 1f
                }

                R.id.btnSaturation -> {
                    getCachedView<SeekBarToningView>(R.id.seekBar)?.setDefaultValue(50)
                    getCachedView<SeekBarToningView>(R.id.seekBar)?.progress = (getCachedView<SeekBarToningView>(
                        R.id.seekBar
                    )?.max?.times((info.saturationValue / 2f)))?.toInt() ?: 100
                    info.saturationValue - 1f
                }
                R.id.btnSharpen -> {
                    getCachedView<SeekBarToningView>(R.id.seekBar)?.setDefaultValue(0)
                    // Unipolar mapping, progress = max*v: a sharpen of 0.3 with max 100 gives 30.
                    getCachedView<SeekBarToningView>(R.id.seekBar)?.progress = (getCachedView<SeekBarToningView>(
                        R.id.seekBar
                    )?.max?.times((info.sharpenValue)))?.toInt() ?: 100
                    info.sharpenValue
                }

                R.id.btnTemperature -> {
                    getCachedView<SeekBarToningView>(R.id.seekBar)?.setDefaultValue(50)
                    getCachedView<SeekBarToningView>(R.id.seekBar)?.progress = (getCachedView<SeekBarToningView>(
                        R.id.seekBar
                    )?.max?.times((info.temperatureValue + 1f) / 2f))?.toInt() ?: 100
                    info.temperatureValue
                }

                R.id.btnTint -> {
                    getCachedView<SeekBarToningView>(R.id.seekBar)?.setDefaultValue(50)
                    getCachedView<SeekBarToningView>(R.id.seekBar)?.progress = (getCachedView<SeekBarToningView>(
                        R.id.seekBar
                    )?.max?.times((info.tintValue + 1f) / 2f))?.toInt() ?: 100
                    info.tintValue
                }

                R.id.btnVignette -> {
                    getCachedView<SeekBarToningView>(R.id.seekBar)?.setDefaultValue(50)
                    getCachedView<SeekBarToningView>(R.id.seekBar)?.progress = (getCachedView<SeekBarToningView>(
                        R.id.seekBar
                    )?.max?.times(((info.vignetteValue + 1) / 2f)))?.toInt() ?: 100
                    info.vignetteValue
                }
                R.id.btnHightlight -> {
                    getCachedView<SeekBarToningView>(R.id.seekBar)?.setDefaultValue(50)
                    getCachedView<SeekBarToningView>(R.id.seekBar)?.progress = (getCachedView<SeekBarToningView>(
                        R.id.seekBar
                    )?.max?.times((info.hightlightValue + 1f) / 2f))?.toInt() ?: 100
                    info.hightlightValue
                }
                R.id.btnShadow -> {
                    getCachedView<SeekBarToningView>(R.id.seekBar)?.setDefaultValue(0)
                    getCachedView<SeekBarToningView>(R.id.seekBar)?.progress = (getCachedView<SeekBarToningView>(
                        R.id.seekBar
                    )?.max?.times(((info.shadowValue))))?.toInt() ?: 100
                    info.shadowValue
                }
                R.id.btnGraininess -> {
                    getCachedView<SeekBarToningView>(R.id.seekBar)?.setDefaultValue(0)
                    getCachedView<SeekBarToningView>(R.id.seekBar)?.progress = (getCachedView<SeekBarToningView>(
                        R.id.seekBar
                    )?.max?.times((info.graininessValue)))?.toInt() ?: 100
                    info.graininessValue
                }
                R.id.btnLightSensation -> {
                    getCachedView<SeekBarToningView>(R.id.seekBar)?.setDefaultValue(50)
                    getCachedView<SeekBarToningView>(R.id.seekBar)?.progress = (getCachedView<SeekBarToningView>(
                        R.id.seekBar
                    )?.max?.times((info.lightSensationValue + 1f) / 2f))?.toInt() ?: 100
                    info.lightSensationValue
                }
                R.id.btnFade -> {
                    getCachedView<SeekBarToningView>(R.id.seekBar)?.setDefaultValue(0)
                    getCachedView<SeekBarToningView>(R.id.seekBar)?.progress = (getCachedView<SeekBarToningView>(
                        R.id.seekBar
                    )?.max?.times((info.fadeValue)))?.toInt() ?: 100
                    info.fadeValue
                }
                R.id.btnExposure -> {
                    getCachedView<SeekBarToningView>(R.id.seekBar)?.setDefaultValue(50)
                    getCachedView<SeekBarToningView>(R.id.seekBar)?.progress = (getCachedView<SeekBarToningView>(
                        R.id.seekBar
                    )?.max?.times((info.exposureValue + 1f) / 2f))?.toInt() ?: 100
                    info.exposureValue
                }
                else -> 0f
            }
            // Uses the same label format as applyProgress, so the text stays the same after
            // switching parameters.
            getCachedView<TextView>(R.id.tvProgress)?.text = String.format("%d", (brightnessValue * 100).toInt())
        }
    }
    /**
     * 初始化视图
     */
    private fun initView() {
        //确定操作
        getCachedView<ImageView>(R.id.btnSure)?.setOnClickListener {
            //保存草稿
            getOptionalLayoutId()
        }

        //播放操作*
        getCachedView<ImageView>(R.id.btnPlay)?.setOnClickListener {
            // With no listener, the play button does nothing. Otherwise it toggles on the video
            // view's current playing state.
            listener?.let { listener ->
                if (listener.virtualVideoView.isPlaying) {
                    listener.pausePlayback()
                } else {
                    listener.startPlayback()
                }
            }
        }

        //还原调色
        getCachedView<TextView>(R.id.btnReset)?.apply {
            setOnClickListener {
                showResetDialog()
            }
            // Reset starts enabled only when toningInfo exists and isModified() returns true.
            isEnabled = viewModel.draft.toningInfo?.isModified() == true
        }

        //灯光选项
        getCachedView<RadioGroup>(R.id.rgMenuLightEffect)?.setOnCheckedChangeListener { _, checkedId ->
            updateSeekBar(checkedId)
        }

        //色相选项
        getCachedView<RadioGroup>(R.id.rgMenuHue)?.setOnCheckedChangeListener { _, checkedId ->
            updateSeekBar(checkedId)
        }

        //细节选项
        getCachedView<RadioGroup>(R.id.rgMenuDetail)?.setOnCheckedChangeListener { _, checkedId ->
            updateSeekBar(checkedId)
        }
        // Only user-driven changes are applied, so the progress that updateSeekBar sets does not
        // write back into the draft. A fraction is progress/max, e.g. 37/100 gives 0.37.
        getCachedView<SeekBarToningView>(R.id.seekBar)?.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // Holds the snapshot taken at touch start until touch end. This one object serves
            // every drag.
            private var undo: ToningUndo? = null
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                if (fromUser) {
                    applyProgress(progress * 1.0f / seekBar.max)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // Taken before any onProgressChanged of the drag, so the snapshot reflects the
                // state before the drag.
                undo = createUndo(getString(R.string.flow_undo_adjust) + " " + getString(R.string.flow_menu_toning))
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Records the drag as one undo step rather than one per progress tick.
                viewModel.recordAndSave(undo)
            }
        })

        //灯光
        getCachedView<TextView>(R.id.btnLightEffect)?.setOnClickListener {
            // The three tab handlers work the same way. Each selects one tab button, shows only
            // its scroll view, and refreshes the bar from that group's checked button. A missing
            // group gives -1, which shows 0.
            getCachedView<TextView>(R.id.btnLightEffect)?.isSelected = true
            getCachedView<TextView>(R.id.btnHue)?.isSelected = false
            getCachedView<TextView>(R.id.btnDetail)?.isSelected = false
            getCachedView<ReboundHorScrollView>(R.id.hsLightEffect)?.visibility = View.VISIBLE
            getCachedView<ReboundHorScrollView>(R.id.hsHue)?.visibility = View.GONE
            getCachedView<ReboundHorScrollView>(R.id.hsDetail)?.visibility = View.GONE
            val rbId = getCachedView<RadioGroup>(R.id.rgMenuLightEffect)?.checkedRadioButtonId?: -1
            updateSeekBar(rbId)
        }
        //色相
        getCachedView<TextView>(R.id.btnHue)?.setOnClickListener {
            getCachedView<TextView>(R.id.btnLightEffect)?.isSelected = false
            getCachedView<TextView>(R.id.btnHue)?.isSelected = true
            getCachedView<TextView>(R.id.btnDetail)?.isSelected = false
            getCachedView<ReboundHorScrollView>(R.id.hsLightEffect)?.visibility = View.GONE
            getCachedView<ReboundHorScrollView>(R.id.hsHue)?.visibility = View.VISIBLE
            getCachedView<ReboundHorScrollView>(R.id.hsDetail)?.visibility = View.GONE
            val rbId = getCachedView<RadioGroup>(R.id.rgMenuHue)?.checkedRadioButtonId?: -1
            updateSeekBar(rbId)
        }
        //细节
        getCachedView<TextView>(R.id.btnDetail)?.setOnClickListener {
            getCachedView<TextView>(R.id.btnLightEffect)?.isSelected = false
            getCachedView<TextView>(R.id.btnHue)?.isSelected = false
            getCachedView<TextView>(R.id.btnDetail)?.isSelected = true
            getCachedView<ReboundHorScrollView>(R.id.hsLightEffect)?.visibility = View.GONE
            getCachedView<ReboundHorScrollView>(R.id.hsHue)?.visibility = View.GONE
            getCachedView<ReboundHorScrollView>(R.id.hsDetail)?.visibility = View.VISIBLE
            val rbId = getCachedView<RadioGroup>(R.id.rgMenuDetail)?.checkedRadioButtonId?: -1
            updateSeekBar(rbId)
        }
        //默认展示灯光选项
        getCachedView<TextView>(R.id.btnLightEffect)?.isSelected = true
    }

    /**
     * Used by the confirm button. It saves the draft, then closes through listener.onCancel. The 0
     * it returns is ignored at that call site.
     */
    override fun getOptionalLayoutId(): Int {
        viewModel.saveDraft()
        listener?.onCancel()
        return 0
    }

    /**
     * Layout holding the three tab groups, the seek bar and the progress label.
     */
    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_toning
    }

    /**
     * Listeners are attached first, so checking brightness can already refresh the bar through the
     * group listener. The explicit updateSeekBar call covers the case where the button was already
     * checked and no change event fires.
     */
    override fun initViews() {
        initView()
        val rbId = getCachedView<RadioButton>(R.id.btnBrightness)
        rbId?.isChecked = true
        updateSeekBar(R.id.btnBrightness)

        // Swaps the play button icon: true shows the pause icon, false shows the play icon.
        viewModel.loading.observe(
            viewLifecycleOwner,
            {
                val start = it
                getCachedView<ImageView>(R.id.btnPlay)?.setImageResource(if (start) R.drawable.flow_ic_pause else R.drawable.flow_ic_play)
            }
        )
    }

    /**
     * Clearing the cache after the view is destroyed keeps views from the old hierarchy from being
     * returned once the view is recreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    /**
     * Maps view id to view. It is created on first use and emptied by clearCache.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * On a miss, when the fragment has a view, looks up the id and stores the result. A null
     * result is stored too, but it still counts as a miss and is looked up again next time. With
     * no fragment view and nothing cached, it returns null. The cast to T is unchecked, so a wrong
     * type argument fails only where the result is used.
     */
    fun <T : View> getCachedView(id: Int): T? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        val cacheView = viewCache!![id]
        return if (cacheView == null && view != null) {
            val view = view!!.findViewById<View>(id)
            viewCache!![id] = view
            view as T?
        } else {
            cacheView as T?
        }
    }

    /**
     * Only empties the map and keeps the map object for reuse.
     */
    override fun clearCache() {
        viewCache?.clear()
    }
}

/*
 * Builds the caption style panel for the caption held in the shared SubtitleViewModel's
 * selectedInfo. The panel edits text, outline, shadow and label colours, alpha, outline width,
 * shadow parameters, bold, italic and underline, alignment, line spacing and word kerning.
 * initViews wires every control, builds the preset row and observes selectedInfo and presetStyles.
 * Edits write straight into captionItem and then call refreshCaption. updateStyleControls reads
 * the caption back into the controls, and updateMenuVisibility switches panels by the checked tab
 * of rgMenu. A preset that is not yet unpacked is unzipped on the IO dispatcher under one shared
 * Mutex, then applied on the main thread.
 */
package com.dalrivio.veflow.ui.fragment.subtitle

import android.annotation.SuppressLint
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.common.helper.initWithLayoutManager
import com.dalrivio.common.widget.SeekBarExtView
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.info.PresetStyle
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.ui.adapter.PresetAdapter
import com.dalrivio.veflow.ui.fragment.BaseFlowFragment
import com.dalrivio.veflow.viewmodel.SubtitleViewModel
import com.dalrivio.veflow.widget.ColorDragView
import com.dalrivio.veflow.widget.SeekBarExt2View
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The view model comes from the activity, so the caption edited here is the same selectedInfo
 * object that other parts of that activity read through SubtitleViewModel.
 */
class StyleInfoFragment : BaseFlowFragment() {

    /**
     * The lock lives in the companion object, so every instance of this fragment shares it, and
     * two panels cannot unzip presets at the same moment.
     */
    companion object {
        // Lets only one preset unpack run at a time.
        private val unpackLock = Mutex()

        /**
         * Takes no arguments and puts nothing in the fragment's arguments; the fragment reads all
         * of its state from the activity's view model.
         */
        @JvmStatic
        fun createInstance(): StyleInfoFragment {
            val fragment = StyleInfoFragment()
            return fragment
        }
    }

    /**
     * Set only by initPresetList. updateStyleControls checks isInitialized and returns until it is
     * set, and PresetClickListener and onDestroyView read it.
     */
    private lateinit var mPresetAdapter: PresetAdapter

    /**
     * Resolved on first use; requireActivity throws if this runs while the fragment is not
     * attached.
     */
    private val viewModel: SubtitleViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SubtitleViewModel::class.java)
    }

    /**
     * 初始化预设
     */
    private fun initPresetList() {
        // The adapter is given viewModel.presets itself, not a copy made here. The presetStyles
        // observer in initViews calls only setPresets and notifyDataSetChanged, so new presets
        // appear only if they end up in this same list.
        mPresetAdapter = PresetAdapter(viewModel.presets)
        // The listener keeps a reference to this fragment so that a click can reach applyPreset
        // and the adapter.
        mPresetAdapter.setOnItemClickListener(PresetClickListener(this))
        val rv = requireView().findViewById<RecyclerView>(R.id.rvPreset)
        // A one-span grid laid out horizontally, which gives a single row of presets that scrolls
        // sideways.
        rv.initWithLayoutManager(mPresetAdapter, GridLayoutManager(context, 1, RecyclerView.HORIZONTAL, false))
    }

    /**
     * First resets every panel to a base state: the colour row and the no-colour button are shown,
     * and the seek bar, bold-italic, shadow and spacing panels are hidden. Then it shows what the
     * checked tab needs. For example, menuShadow ends with the colour row, the no-colour button
     * and llShadow visible. An id that matches no branch leaves the base state.
     */
    private fun updateMenuVisibility(checkedId: Int) {
        requireView().findViewById<ImageView>(R.id.btnColorNone).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.llColor).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.llSeekBar).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llBoldItalic).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llShadow).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llSpacing).visibility = View.GONE

        // The text tab is the only colour tab that hides the no-colour button.
        if (checkedId == R.id.menuText) {
            requireView().findViewById<ImageView>(R.id.btnColorNone).visibility = View.GONE

            // A missing caption gives colour 0.
            val color = viewModel.selectedInfo.value?.captionExtObject?.captionItem?.textColor
                    ?: 0
            // The Int that setSelectColor returns is used as the horizontal scroll target, so the
            // colour row scrolls to the swatch it has just selected.
            requireView().findViewById<HorizontalScrollView>(R.id.hsvColor).smoothScrollTo(
                requireView().findViewById<ColorDragView>(R.id.colorDrag).setSelectColor(color), 0
            )
            requireView().findViewById<LinearLayout>(R.id.llSeekBar).visibility = View.VISIBLE
            // Alpha is stored from 0 to 1 and shown from 0 to 100, so 0.5 gives progress 50. A
            // missing caption shows 100.
            val alpha = viewModel.selectedInfo.value?.captionExtObject?.captionItem?.alpha ?: 1f
            requireView().findViewById<SeekBarExtView>(R.id.seekBar).progress =
                (alpha * 100).toInt()
            // The bar cannot be dragged while selectedInfo's flower is non-null.
            requireView().findViewById<SeekBarExtView>(R.id.seekBar).isEnabled =
                viewModel.selectedInfo.value?.flower == null
        } else if (checkedId == R.id.menuStroke) {
            val color = viewModel.selectedInfo.value?.captionExtObject?.captionItem?.outlineColor
                    ?: 0
            requireView().findViewById<HorizontalScrollView>(R.id.hsvColor).smoothScrollTo(
                requireView().findViewById<ColorDragView>(R.id.colorDrag).setSelectColor(color), 0
            )
            requireView().findViewById<LinearLayout>(R.id.llSeekBar).visibility = View.VISIBLE
            // The same bar shows outline width here, multiplied by 100, so a width of 0.3 gives
            // progress 30. A missing caption gives 0.
            val alpha =
                viewModel.selectedInfo.value?.captionExtObject?.captionItem?.outlineWidth ?: 0f
            requireView().findViewById<SeekBarExtView>(R.id.seekBar).progress =
                (alpha * 100).toInt()
            // Same rule as the text tab: the bar is disabled while flower is set.
            requireView().findViewById<SeekBarExtView>(R.id.seekBar).isEnabled =
                viewModel.selectedInfo.value?.flower == null
        } else if (checkedId == R.id.menuShadow) {
            // The shadow tab keeps the colour row and adds the shadow alpha, radius, distance and
            // angle bars.
            requireView().findViewById<LinearLayout>(R.id.llShadow).visibility = View.VISIBLE
            val color = viewModel.selectedInfo.value?.captionExtObject?.captionItem?.shadowColor
                    ?: 0
            requireView().findViewById<HorizontalScrollView>(R.id.hsvColor).smoothScrollTo(
                requireView().findViewById<ColorDragView>(R.id.colorDrag).setSelectColor(color), 0
            )
        } else if (checkedId == R.id.menuLabel) {
            // The label tab shows only the colour row, preselected with the caption's background
            // colour.
            val color = viewModel.selectedInfo.value?.captionExtObject?.captionItem?.backgroundColor
                    ?: 0
            requireView().findViewById<HorizontalScrollView>(R.id.hsvColor).smoothScrollTo(
                requireView().findViewById<ColorDragView>(R.id.colorDrag).setSelectColor(color), 0
            )
        } else if (checkedId == R.id.menuBoldItalic) {
            // Bold, italic and underline have no colour, so the colour row is hidden for this tab
            // and for the spacing tab.
            requireView().findViewById<LinearLayout>(R.id.llBoldItalic).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llColor).visibility = View.GONE
        } else if (checkedId == R.id.menuSpacing) {
            requireView().findViewById<LinearLayout>(R.id.llColor).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llSpacing).visibility = View.VISIBLE
        }
    }

    /**
     * Redraws the selected caption after its captionItem was changed. Nothing happens when no
     * caption is selected.
     */
    private fun refreshCaption() {
        viewModel.selectedInfo.value?.captionExtObject?.refresh(false, false)
    }

    /**
     * Copies the selected caption's current style into the controls. Each toggle button is tinted
     * flow_main when its style is on and text_color when it is off. A missing caption reads as all
     * off, with zero spacing and kerning.
     */
    private fun updateStyleControls() {
        if (!::mPresetAdapter.isInitialized) return

        val bold = viewModel.selectedInfo.value?.captionExtObject?.captionItem?.isBold ?: false
        requireView().findViewById<TextView>(R.id.btnBold).setTextColor(
            ContextCompat.getColor(
                requireContext(), if (bold) R.color.flow_main else R.color.text_color
            )
        )

        val italic = viewModel.selectedInfo.value?.captionExtObject?.captionItem?.isItalic ?: false
        requireView().findViewById<TextView>(R.id.btnItalic).setTextColor(
            ContextCompat.getColor(
                requireContext(), if (italic) R.color.flow_main else R.color.text_color
            )
        )

        val underline = viewModel.selectedInfo.value?.captionExtObject?.captionItem?.isUnderline ?: false
        requireView().findViewById<TextView>(R.id.btnUnderline).setTextColor(
            ContextCompat.getColor(
                requireContext(), if (underline) R.color.flow_main else R.color.text_color
            )
        )

        val lineSpacing =
            viewModel.selectedInfo.value?.captionExtObject?.captionItem?.lineSpacing ?: 0f
        val wordKerning =
            viewModel.selectedInfo.value?.captionExtObject?.captionItem?.wordKerning ?: 0f

        // Progress 10 means zero: values 0..1 map to 10..100, values -1..0 map to 0..10
        if (lineSpacing >= 0) {
            // For example, line spacing 0.5 gives 0.5 × 90 + 10 = 55, and the label reads 50%.
            // Setting progress fires the bar's listener, which also writes the label; the label
            // line after it then replaces that text with the caption's exact value.
            requireView().findViewById<SeekBarExt2View>(R.id.barLineSpacing).progress =
                (lineSpacing * 90 + 10).toInt()
            requireView().findViewById<TextView>(R.id.tvLineSpacing).text = String.format(
                Locale.CHINA, "%d%%", (lineSpacing * 100).toInt()
            )
        } else {
            // For example, line spacing -0.5 gives -0.5 × 10 + 10 = 5, and the label reads -50%.
            requireView().findViewById<SeekBarExt2View>(R.id.barLineSpacing).progress =
                ((lineSpacing * 10) + 10).toInt()
            requireView().findViewById<TextView>(R.id.tvLineSpacing).text = String.format(
                Locale.CHINA, "%d%%", (lineSpacing * 100).toInt()
            )
        }

        // Word kerning uses the same two-slope mapping: 0.2 gives progress 28, and -0.3 gives
        // progress 7.
        if (wordKerning >= 0) {
            requireView().findViewById<SeekBarExt2View>(R.id.barWordKerning).progress =
                (wordKerning * 90 + 10).toInt()
            requireView().findViewById<TextView>(R.id.tvWordKerning).text = String.format(
                Locale.CHINA, "%d%%", (wordKerning * 100).toInt()
            )
        } else {
            requireView().findViewById<SeekBarExt2View>(R.id.barWordKerning).progress =
                ((wordKerning * 10) + 10).toInt()
            requireView().findViewById<TextView>(R.id.tvWordKerning).text = String.format(
                Locale.CHINA, "%d%%", (wordKerning * 100).toInt()
            )
        }

        // Re-runs the panel switch for the current tab, so the colour row and the seek bar follow
        // the newly selected caption and not the previous one.
        requireView().findViewById<RadioGroup>(R.id.rgMenu).apply {
            updateMenuVisibility(checkedRadioButtonId)
        }
    }

    /**
     * Handles a tap on a preset. A preset whose localPath is already valid is applied at once. Any
     * other preset is unpacked in the fragment's lifecycleScope, so the work is cancelled together
     * with the fragment.
     */
    private class PresetClickListener(private val fragment: StyleInfoFragment) : OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            val preset = fragment.mPresetAdapter.getItem(position)
            // A valid localPath is taken to mean the preset's files are already in place.
            if (CachePathManager.isValid(preset.localPath)) {
                fragment.applyPreset(preset)
            } else {
                // Unpack the preset first, then apply it on the main thread
                fragment.lifecycleScope.launch(Dispatchers.IO) {
                    // The lock is held for the whole check, unzip and apply. A second tap on the
                    // same preset waits here and then takes the early branch below.
                    unpackLock.withLock {
                        // A preset unpacked by an earlier run is applied without unpacking again.
                        if (CachePathManager.isValid(preset.localPath)) {
                            withContext(Dispatchers.Main) {
                                // While the unzip ran, the view may have been destroyed.
                                // applyPreset calls requireView, so it runs only while a view
                                // exists.
                                if (fragment.view != null) fragment.applyPreset(preset)
                            }
                            return@withLock
                        }
                        // Clears whatever is left at localPath before unzipping.
                        FileUtils.deleteAll(preset.localPath)
                        try {
                            // Unpacks preset.file into preset.localPath.
                            FileUtils.unzip(
                                fragment.context,
                                preset.file, preset.localPath
                            )
                            withContext(Dispatchers.Main) {
                                if (fragment.view != null) fragment.applyPreset(preset)
                            }
                        } catch (e: IOException) {
                            // Removes partial output, so a later tap starts again from an empty
                            // folder.
                            FileUtils.deleteAll(preset.localPath)
                            withContext(Dispatchers.Main) {
                                // The toast shows the exception's text, on the main thread.
                                fragment.showToast(e.toString())
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * 应用预设
     *
     * @param info 预设信息
     */

    private fun applyPreset(info: PresetStyle) {
        // Called first, before any of info's style fields are read below.
        info.parsingConfig()

        // Does nothing, and leaves the controls untouched, when no caption is selected.
        viewModel.selectedInfo.value?.let {
            it.captionExtObject.captionItem?.setTextColor(info.textColor)
            it.captionExtObject.captionItem?.setBold(info.isBold)
            it.captionExtObject.captionItem?.setItalic(info.isItalic)
            it.captionExtObject.captionItem?.setUnderline(info.isUnderline)
            it.captionExtObject.captionItem?.setAlpha(info.alpha)
            it.captionExtObject.captionItem?.setBackgroundColor(info.label)
            it.captionExtObject.captionItem?.setShadow(info.isShadow)
            // When the preset has no shadow, only the flag is turned off. The caption keeps its
            // earlier shadow colour, radius, distance and angle, so turning the shadow back on
            // restores them.
            if (info.isShadow) {
                it.captionExtObject.captionItem?.setShadow(
                    info.shadowColor,
                    info.shadowRadius,
                    info.shadowDistance,
                    info.shadowAngle
                )
            }
            it.captionExtObject.captionItem?.setOutline(info.isStroke)
            // Likewise, the outline colour and width are kept when the preset has no stroke.
            if (info.isStroke) {
                it.captionExtObject.captionItem?.setOutlineColor(info.strokeColor)
                it.captionExtObject.captionItem?.setOutlineWidth(info.strokeValue)
            }
            // Line spacing and word kerning are always overwritten, whatever the preset's other
            // flags.
            it.captionExtObject.captionItem?.setLineSpacing(info.lineSpacing)
            it.captionExtObject.captionItem?.setWordKerning(info.wordKerning)
            // The caption is redrawn first, and then the controls are synced to the new values.
            refreshCaption()

            updateStyleControls()
        }
    }


    /**
     * 初始化视图
     */
    private fun initView() {
        // Left, centre and right pass 0, 1 and 2 as both arguments of setAlignment.
        requireView().findViewById<ImageView>(R.id.ivAlignLeft).setOnClickListener {
            viewModel.selectedInfo.value?.let {
                it.captionExtObject.captionItem?.setAlignment(0, 0)

                refreshCaption()
            }
        }
        requireView().findViewById<ImageView>(R.id.ivAlignCenter).setOnClickListener {
            viewModel.selectedInfo.value?.let {
                it.captionExtObject.captionItem?.setAlignment(1, 1)

                refreshCaption()
            }
        }
        requireView().findViewById<ImageView>(R.id.ivAlignRight).setOnClickListener {
            viewModel.selectedInfo.value?.let {
                it.captionExtObject.captionItem?.setAlignment(2, 2)

                refreshCaption()
            }
        }

        // Switching tabs only swaps the visible panels; it changes nothing on the caption.
        requireView().findViewById<RadioGroup>(R.id.rgMenu).setOnCheckedChangeListener { _, checkedId ->
            updateMenuVisibility(checkedId)
        }

        // Removes the checked tab's colour effect: text colour becomes 0, the outline or the
        // shadow is switched off, or the background becomes 0. Colour and width settings are kept,
        // so picking a colour later brings the effect back. Afterwards index -1 clears the swatch
        // highlight in the colour row.
        requireView().findViewById<ImageView>(R.id.btnColorNone).setOnClickListener {
            requireView().findViewById<RadioGroup>(R.id.rgMenu)
                    .apply {
                        val checkedId = checkedRadioButtonId
                        if (checkedId == R.id.menuText) {   // 文字颜色
                            viewModel.selectedInfo.value?.let {
                                it.captionExtObject.captionItem?.setTextColor(0)
                                refreshCaption()
                            }

                        } else if (checkedId == R.id.menuStroke) {  // 描边
                            viewModel.selectedInfo.value?.let {
                                it.captionExtObject.captionItem?.setOutline(false)
                                refreshCaption()
                            }

                        } else if (checkedId == R.id.menuShadow) {  // 阴影
                            viewModel.selectedInfo.value?.let {
                                it.captionExtObject.captionItem?.setShadow(false)
                                refreshCaption()
                            }

                        } else if (checkedId == R.id.menuLabel) {   // 标签
                            viewModel.selectedInfo.value?.let {
                                it.captionExtObject.captionItem?.setBackgroundColor(0)
                                refreshCaption()
                            }

                        }

                        requireView().findViewById<ColorDragView>(R.id.colorDrag).setSelectIndex(-1)
                    }
        }

        // The colour row starts scrolled to the caption's text colour.
        requireView().findViewById<ColorDragView>(R.id.colorDrag).setShowSelect(true)
        requireView().findViewById<HorizontalScrollView>(R.id.hsvColor).smoothScrollTo(
            requireView().findViewById<ColorDragView>(R.id.colorDrag).setSelectColor(
                viewModel.selectedInfo.value?.captionExtObject?.captionItem?.textColor ?: 0
            ), 0
        )
        requireView().findViewById<ColorDragView>(R.id.colorDrag).setChangedListener(object :
                ColorDragView.OnColorListener {
            // Applies the picked colour to the property of the checked tab; index is not used. The
            // outline and shadow branches switch their effect on first, so picking a colour undoes
            // an earlier no-colour tap.
            override fun onColor(color: Int, index: Int) {
                requireView().findViewById<RadioGroup>(R.id.rgMenu).apply {
                    val checkedId = checkedRadioButtonId
                    if (checkedId == R.id.menuText) {
                        viewModel.selectedInfo.value?.let {
                            it.captionExtObject.captionItem?.setTextColor(color)
                            refreshCaption()
                        }

                    } else if (checkedId == R.id.menuStroke) {
                        viewModel.selectedInfo.value?.let {
                            it.captionExtObject.captionItem?.setOutline(true)
                            it.captionExtObject.captionItem?.setOutlineColor(color)
                            refreshCaption()
                        }
                    } else if (checkedId == R.id.menuShadow) {
                        viewModel.selectedInfo.value?.let {
                            it.captionExtObject.captionItem?.let {
                                it.setShadow(true)
                                // Only the colour changes; radius, distance and angle are read
                                // back from the caption itself.
                                it.setShadow(color, it.shadowRadius, it.shadowDistance, it.shadowAngle)
                            }
                            refreshCaption()
                        }
                    } else if (checkedId == R.id.menuLabel) {
                        viewModel.selectedInfo.value?.let {
                            it.captionExtObject.captionItem?.setBackgroundColor(color)
                            refreshCaption()
                        }
                    }
                }
            }
        })

        // Flips bold. The tint is chosen from the old value bb: bold that was on becomes off, so
        // the button turns text_color. Italic and underline below work the same way.
        requireView().findViewById<TextView>(R.id.btnBold).setOnClickListener {
            viewModel.selectedInfo.value?.let {
                val bb = it.captionExtObject.captionItem?.isBold ?: false
                it.captionExtObject.captionItem?.setBold(!bb)
                requireView().findViewById<TextView>(R.id.btnBold).setTextColor(
                    ContextCompat.getColor(requireContext(), if (bb) R.color.text_color else R.color.flow_main)
                )
                refreshCaption()
            }
        }
        requireView().findViewById<TextView>(R.id.btnItalic).setOnClickListener {
            viewModel.selectedInfo.value?.let {
                val ii = it.captionExtObject.captionItem?.isItalic ?: false
                it.captionExtObject.captionItem?.setItalic(!ii)
                requireView().findViewById<TextView>(R.id.btnItalic).setTextColor(
                    ContextCompat.getColor(requireContext(), if (ii) R.color.text_color else R.color.flow_main)
                )
                refreshCaption()
            }
        }
        requireView().findViewById<TextView>(R.id.btnUnderline).setOnClickListener {
            viewModel.selectedInfo.value?.let {
                val uu = it.captionExtObject.captionItem?.isUnderline ?: false
                it.captionExtObject.captionItem?.setUnderline(!uu)
                requireView().findViewById<TextView>(R.id.btnUnderline).setTextColor(
                    ContextCompat.getColor(requireContext(), if (uu) R.color.text_color else R.color.flow_main)
                )
                refreshCaption()
            }
        }

        // This one bar means text alpha on the text tab and outline width on the stroke tab. Its
        // label updates on every change, but the caption is written only for user drags, so the
        // progress that updateMenuVisibility sets in code never writes back.
        requireView().findViewById<SeekBarExtView>(R.id.seekBar).setHidePrompt()
        requireView().findViewById<SeekBarExtView>(R.id.seekBar)
                .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        requireView().findViewById<TextView>(R.id.tvBarValue).text = String.format(
                            Locale.CHINA,
                            "%d%%", progress
                        )

                        if (fromUser) {
                            // Progress 40 gives 0.4.
                            val value = progress * 1.0f / 100
                            requireView().findViewById<RadioGroup>(R.id.rgMenu).apply {
                                val checkedId = checkedRadioButtonId
                                if (checkedId == R.id.menuText) {
                                    viewModel.selectedInfo.value?.let {
                                        it.captionExtObject.captionItem?.setAlpha(value)
                                        refreshCaption()
                                    }
                                } else if (checkedId == R.id.menuStroke) {
                                    viewModel.selectedInfo.value?.let {
                                        it.captionExtObject.captionItem?.setOutline(true)
                                        // The width is kept above zero, so dragging to 0 still
                                        // leaves a visible outline at 0.0001. Setting outline to
                                        // true here also undoes a no-colour tap.
                                        it.captionExtObject.captionItem?.setOutlineWidth(value.coerceAtLeast(0.0001f))
                                        refreshCaption()
                                    }
                                }
                            }

                        }
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {

                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar) {

                    }
                })

        // Shadow alpha is progress / 100. Like the other shadow bars below, a drag also switches
        // the shadow on.
        requireView().findViewById<SeekBarExtView>(R.id.barAlpha).setHidePrompt()
        requireView().findViewById<SeekBarExtView>(R.id.barAlpha)
                .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        requireView().findViewById<TextView>(R.id.tvAlpha).text = String.format(
                            Locale.CHINA,
                            "%d%%", progress
                        )

                        if (fromUser) {
                            val value = progress * 1.0f / 100
                            viewModel.selectedInfo.value?.let {
                                it.captionExtObject.captionItem?.let {
                                    it.setShadow(true)
                                    it.setShadowAlpha(value)
                                }
                                refreshCaption()
                            }
                        }
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {

                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar) {

                    }
                })

        // Shadow radius is progress / 100, so progress 25 gives 0.25. Colour, distance and angle
        // are kept from the caption.
        requireView().findViewById<SeekBarExtView>(R.id.barRadius).setHidePrompt()
        requireView().findViewById<SeekBarExtView>(R.id.barRadius)
                .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        requireView().findViewById<TextView>(R.id.tvRadius).text = String.format(
                            Locale.CHINA,
                            "%d%%", progress
                        )

                        if (fromUser) {
                            val value = progress * 1.0f / 100
                            viewModel.selectedInfo.value?.let {
                                it.captionExtObject.captionItem?.let {
                                    it.setShadow(true)
                                    it.setShadow(it.shadowColor, value, it.shadowDistance, it.shadowAngle)
                                }
                                refreshCaption()
                            }
                        }
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {

                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar) {

                    }
                })

        // Shadow distance is progress / 100. Colour, radius and angle are kept from the caption.
        requireView().findViewById<SeekBarExtView>(R.id.barDistance).setHidePrompt()
        requireView().findViewById<SeekBarExtView>(R.id.barDistance)
                .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        requireView().findViewById<TextView>(R.id.tvDistance).text = String.format(
                            Locale.CHINA,
                            "%d%%", progress
                        )

                        if (fromUser) {
                            val value = progress * 1.0f / 100
                            viewModel.selectedInfo.value?.let {
                                it.captionExtObject.captionItem?.let {
                                    it.setShadow(true)
                                    it.setShadow(it.shadowColor, it.shadowRadius, value, it.shadowAngle)
                                }
                                refreshCaption()
                            }
                        }
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {

                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar) {

                    }
                })

        // The angle is also progress / 100, and its label shows a percentage, so progress 50
        // stores 0.5 and reads 50%.
        requireView().findViewById<SeekBarExtView>(R.id.barAngle).setHidePrompt()
        requireView().findViewById<SeekBarExtView>(R.id.barAngle)
                .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        requireView().findViewById<TextView>(R.id.tvAngle).text = String.format(
                            Locale.CHINA,
                            "%d%%", progress
                        )

                        if (fromUser) {
                            val value = progress * 1.0f / 100
                            viewModel.selectedInfo.value?.let {
                                it.captionExtObject.captionItem?.let {
                                    it.setShadow(true)
                                    it.setShadow(it.shadowColor, it.shadowRadius, it.shadowDistance, value)
                                }
                                refreshCaption()
                            }
                        }
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {

                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar) {

                    }
                })

        requireView().findViewById<SeekBarExt2View>(R.id.barLineSpacing).setLeftValue(0.1f)
        requireView().findViewById<SeekBarExt2View>(R.id.barLineSpacing)
                .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        // Progress 10 means zero: 10..100 maps to 0..1, 0..10 maps to -1..0
                        val value: Float
                        // The inverse of the mapping in updateStyleControls. Progress 55 gives 45
                        // / 90 = 0.5, and progress 5 gives -5 / 10 = -0.5. Progress 10 takes the
                        // else branch and gives 0. Because progress is a whole number, a value
                        // such as 0.33 turns into progress 39, which only maps back to about 0.32
                        // when dragged.
                        if (progress > 10) {
                            value = (progress - 10f) / (100 - 10)

                            requireView().findViewById<TextView>(R.id.tvLineSpacing).text = String
                                    .format(Locale.CHINA, "%d%%", (value * 100).toInt())
                        } else {
                            value = (progress - 10f) / 10

                            requireView().findViewById<TextView>(R.id.tvLineSpacing).text = String
                                    .format(Locale.CHINA, "%d%%", (value * 100).toInt())
                        }

                        if (fromUser) {
                            viewModel.selectedInfo.value?.let {
                                it.captionExtObject.captionItem?.setLineSpacing(value)
                                refreshCaption()
                            }
                        }
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {

                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar) {

                    }
                })

        requireView().findViewById<SeekBarExt2View>(R.id.barWordKerning).setLeftValue(0.1f)
        requireView().findViewById<SeekBarExt2View>(R.id.barWordKerning)
                .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    // Same mapping as line spacing: progress 28 gives 0.2, and progress 7 gives
                    // -0.3. A user drag writes the result to word kerning.
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        val value: Float
                        if (progress > 10) {
                            value = (progress - 10f) / (100 - 10)

                            requireView().findViewById<TextView>(R.id.tvWordKerning).text = String
                                    .format(Locale.CHINA, "%d%%", (value * 100).toInt())
                        } else {
                            value = (progress - 10f) / 10

                            requireView().findViewById<TextView>(R.id.tvWordKerning).text = String
                                    .format(Locale.CHINA, "%d%%", (value * 100).toInt())
                        }

                        if (fromUser) {
                            viewModel.selectedInfo.value?.let {
                                it.captionExtObject.captionItem?.setWordKerning(value)
                                refreshCaption()
                            }
                        }
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {

                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar) {

                    }
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Detaches the adapter from the shared list when the view goes. initPresetList builds a
        // new adapter for the next view.
        mPresetAdapter.setNewInstance(mutableListOf())
    }

    /**
     * The panels, bars and buttons that this fragment looks up by id all come from this layout.
     */
    override fun getLayoutId(): Int = R.layout.flow_fragment_subtitle_style

    @SuppressLint("NotifyDataSetChanged")
    override fun initViews() {
        initView()

        initPresetList()

        // Every change of the selected caption re-syncs the whole panel.
        viewModel.selectedInfo.observe(viewLifecycleOwner) {
            updateStyleControls()
        }

        // A null presets value is ignored. Otherwise it is passed to setPresets, and the adapter
        // is told its whole list may have changed.
        viewModel.presetStyles.observe(viewLifecycleOwner) {
            it?.let {
                viewModel.setPresets(it)
                mPresetAdapter.notifyDataSetChanged()
            }
        }
        // resetPresetType is called only while the shared list is empty, so a recreated view
        // reuses the presets the activity's view model already holds.
        if (viewModel.presets.size <= 0) {
            viewModel.resetPresetType()
        }

        // LiveData delivers its value to a new observer only once the view's lifecycle is active,
        // so this call syncs the controls right away.
        updateStyleControls()
    }

}

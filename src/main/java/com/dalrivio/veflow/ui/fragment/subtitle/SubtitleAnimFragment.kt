/*
 * Lets the user pick in, out and repeat animations for the selected subtitle and tune their
 * durations and karaoke colour. Category tabs from the activity-wide SubtitleViewModel feed a
 * TitleAdapter strip and a ViewPager2 whose pages call back through SortCategoryCallback. A pick
 * reaches selectCategory, which unzips the asset if needed and passes it to applyAnimChange. That
 * method writes durations into the AnimInfo, attaches it to the subtitle and records an undo
 * snapshot, and refreshAnimUi then syncs the seek bars, colour panel, tab and page. Every seek bar
 * is scaled by the draft duration read in initViews, so initViews must run before any handler
 * fires.
 */
package com.dalrivio.veflow.ui.fragment.subtitle

import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.SeekBar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.common.helper.initLinear
import com.dalrivio.common.widget.SeekBarExtView
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.config.CategoryConfig
import com.dalrivio.veflow.bean.data.AnimInfo
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.bean.data.SubtitleInfo
import com.dalrivio.veflow.bean.info.SubtitleUndo
import com.dalrivio.veflow.bean.type.AnimType
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.listener.SortCategoryCallback
import com.dalrivio.veflow.ui.adapter.FragmentPagerAdapter
import com.dalrivio.veflow.ui.adapter.TitleAdapter
import com.dalrivio.veflow.ui.fragment.BaseFlowFragment
import com.dalrivio.veflow.viewmodel.SubtitleViewModel
import com.dalrivio.veflow.widget.ColorDragView
import com.dalrivio.veflow.widget.SeekBarDoubleView
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.JvmStatic

class SubtitleAnimFragment : BaseFlowFragment(), SortCategoryCallback {

    companion object {
        @JvmStatic
        fun newInstance() = SubtitleAnimFragment()
    }

    /**
     * Placeholder until initViews replaces it with the draft duration; every progress-to-seconds
     * conversion in this class divides or multiplies by it.
     */
    private var duration = 10f
    /**
     * Threshold for the in/out thumbs: in applyAnimChange a thumb at or below this value counts as
     * unset and falls back to 1 s.
     */
    private var minDuration = 0.1f
    private var maxDuration = 5f

    /**
     * Scoped to the activity, so the selected subtitle and the category list are shared with the
     * other fragments that use the same ViewModelProvider owner.
     */
    private val viewModel: SubtitleViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SubtitleViewModel::class.java)
    }

    /**
     * Accepts either the raw server key or its localized label, so a Sort matches whether or not
     * initViews has renamed it yet; e.g. "out" or the flow_anim_out text gives TYPE_OUT, while
     * null or any unknown name falls back to TYPE_IN.
     */
    private fun resolveAnimType(name: String?): AnimType = when (name) {
        "in",
        getString(R.string.flow_anim_in) -> AnimType.TYPE_IN
        "out",
        getString(R.string.flow_anim_out) -> AnimType.TYPE_OUT
        "repeat",
        getString(R.string.flow_anim_repeat) -> AnimType.TYPE_GROUP
        else -> AnimType.TYPE_IN
    }

    private fun setupPager(list: List<Sort>) {
        // An empty list leaves the pager without an adapter; pagerAdapter stays null and the
        // null-safe calls elsewhere skip it.
        if (list.isEmpty()) return
        val vp = requireView().findViewById<ViewPager2>(R.id.viewpager)

        val config = CategoryConfig(true)
        pagerAdapter = FragmentPagerAdapter(
            childFragmentManager, list, this@SubtitleAnimFragment, lifecycle, config
        )

        vp.adapter = pagerAdapter
        // Keeps up to three pages on each side of the current one alive, so switching between the
        // in, out and repeat tabs does not rebuild their lists.
        vp.offscreenPageLimit = 3
        vp.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                titleAdapter.setPosition(position)
                val recyclerView = requireView().findViewById<RecyclerView>(R.id.rvSort)
                recyclerView.scrollToPosition(position)
                pagerAdapter?.updateAdjacentFragments(position)
                // Switching page also switches the visible duration controls to the anim type of
                // that tab.
                refreshAnimUi(resolveAnimType(titleAdapter.getItem(position).nameEn))
            }
        })
    }

    private var pagerAdapter: FragmentPagerAdapter? = null

    private lateinit var titleAdapter: TitleAdapter

    private fun setupTitleAdapter() {
        // The adapter reads viewModel.animSubtitles as it is now; setupPager is called with the
        // same list after setAnimSubtitles, so tabs and pages stay index-aligned.
        titleAdapter = TitleAdapter(viewModel.animSubtitles)
        titleAdapter.setOnItemClickListener { _, _, position ->
            requireView().findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(position, true)
            titleAdapter.setPosition(position)
        }
        requireView().findViewById<RecyclerView>(R.id.rvSort).initLinear(titleAdapter, requireContext(), 0)
    }

    /**
     * Snapshots every subtitle of the draft by copy so the undo entry does not follow later edits.
     * Once isInitialized has been set, calls with isUndo false return null and applyAnimChange
     * records a null undo.
     */
    private fun createSubtitleUndo(
        undoName: String, isUndo: Boolean
    ): SubtitleUndo? {
        if (isInitialized && !isUndo) return null
        val subtitleList = arrayListOf<SubtitleInfo>()
        for (item in flowViewModel.draft.subtitleList) {
            subtitleList.add(item.onCopy())
        }
        isInitialized = true
        return SubtitleUndo(undoName, subtitleList)
    }

    private fun applyAnimChange(animType: AnimType, info: AnimInfo?) {
        // Playback is paused before the anim is swapped so the preview is not running while the
        // AnimInfo changes.
        listener?.pausePlayback()
        info?.registered()
        var undo: SubtitleUndo? = null
        viewModel.selectedInfo.value?.let { subtitleInfo ->
            if (info != null) {
                // Picks the length for the chosen slot. Example: left thumb at 0.05 with
                // minDuration 0.1 gives 1 s, while 0.8 gives 0.8 s. The repeat slot always uses
                // the whole draft duration.
                val duration = when (animType) {
                    AnimType.TYPE_IN -> {
                        if (requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).getLeftProgress() <= minDuration) 1f
                        else requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).getLeftProgress()
                    }
                    AnimType.TYPE_OUT -> {
                        if (requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).getRightProgress() <= minDuration) 1f
                        else requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).getRightProgress()
                    }
                    AnimType.TYPE_GROUP -> {
                        this.duration
                    }
                }
                // A karaoke (isKok) anim spans the whole draft in animDuration and keeps the
                // chosen length in cycleDuration; the slider handlers and refreshAnimUi read the
                // two fields the same way.
                if (info.isKok) {
                    info.animDuration = this.duration
                    info.cycleDuration = duration
                } else {
                    val cycleDuration = if (animType == AnimType.TYPE_GROUP) {
                        val seekBarExtView = requireView().findViewById<SeekBarExtView>(R.id.barCycleDuration)
                        // Example: progress 50 of max 100 with a 10 s draft gives a 5 s cycle; in
                        // and out anims get no cycle.
                        seekBarExtView.progress * 1f / seekBarExtView.max * this.duration
                    } else {
                        0f
                    }
                    info.cycleDuration = cycleDuration
                    info.animDuration = duration
                }

                // The undo label says "revise" when the subtitle already has at least one anim and
                // "increase" when it has none.
                undo = createSubtitleUndo(
                    if (subtitleInfo.getAnimSize() > 0) {
                        "${getString(R.string.flow_menu_subtitle)} ${getString(R.string.flow_undo_revise)} ${
                            getString(R.string.flow_menu_anim)
                        }"
                    } else {
                        "${getString(R.string.flow_menu_subtitle)} ${getString(R.string.flow_undo_increase)} ${
                            getString(R.string.flow_menu_anim)
                        }"
                    },
                    false
                )
            } else {
                // A null info means the user chose the cancel entry, so the snapshot is labelled
                // as a delete.
                undo = createSubtitleUndo(
                    "${getString(R.string.flow_menu_subtitle)} ${getString(R.string.flow_undo_delete)} ${
                        getString(R.string.flow_menu_anim)
                    }",
                    false
                )
            }
            // Runs after the durations above, so replacing an existing anim of this type carries
            // over the old cycleDuration and discards the one just computed.
            subtitleInfo.getAnim(animType)?.let {
                info?.cycleDuration = it.cycleDuration
            }
            subtitleInfo.setAnim(animType, info)
        }
        // The UI is refreshed even when no subtitle is selected, so the controls fall back to
        // their empty state.
        refreshAnimUi(animType)
        flowViewModel.recordAndSave(undo)
    }

    private fun initView() {
        val animDuration = requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration)
        // The double bar runs from minDuration up to the full draft duration, and both thumbs
        // share that range.
        animDuration.setMinValue(minDuration)
        animDuration.setMaxValue(duration)
        animDuration.addDoubleListener(object : SeekBarDoubleView.OnDoubleDragListener {
            // The player is paused once at touch-down; the anim is applied again only in onUp.
            override fun onDown() {
                listener?.pausePlayback()
            }

            override fun onLeft(progress: Float) {
                // Drag updates only mutate the existing in-anim; with no in-anim on the subtitle
                // the drag changes nothing.
                viewModel.selectedInfo.value?.let { subtitleInfo ->
                    subtitleInfo.getAnim(AnimType.TYPE_IN)?.let {
                        if (it.isKok) {
                            it.cycleDuration = progress
                            // Same split as in applyAnimChange: a karaoke anim keeps the thumb
                            // value as its cycle and the whole draft as its length.
                            it.animDuration = duration
                        } else {
                            it.cycleDuration = 0f
                            it.animDuration = progress
                        }
                    }
                }
            }

            override fun onRight(progress: Float) {
                viewModel.selectedInfo.value?.let { subtitleInfo ->
                    subtitleInfo.getAnim(AnimType.TYPE_OUT)?.let {
                        if (it.isKok) {
                            it.cycleDuration = progress
                            it.animDuration = duration
                        } else {
                            it.cycleDuration = 0f
                            it.animDuration = progress
                        }
                    }
                }
            }

            override fun onUp() {
                // Rebuilds the subtitle's animation once, at release, from the values written
                // during the drag.
                viewModel.selectedInfo.value?.refreshAnim()
            }
        })

        val cycle = requireView().findViewById<SeekBarExtView>(R.id.barCycleDuration)
        cycle.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Programmatic progress changes, such as the assignment in refreshAnimUi, are
                // ignored, so they never write back into the anim.
                if (fromUser) {
                    val seekBarExtView = requireView().findViewById<SeekBarExtView>(R.id.barCycleDuration)
                    // Scales by the draft duration, e.g. progress 20 of max 100 with a 5 s draft
                    // gives 1 s; zero becomes 0.01 s, so the cycle is never zero.
                    val sec = progress * 1f / seekBarExtView.max * this@SubtitleAnimFragment.duration
                    val d = if (sec <= 0f) 0.01f else sec
                    viewModel.selectedInfo.value?.let { subtitleInfo ->
                        subtitleInfo.getAnim(AnimType.TYPE_GROUP)?.let {
                            it.cycleDuration = d
                        }
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                listener?.pausePlayback()
            }

            // Applies the cycle written during tracking once the thumb is released.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                viewModel.selectedInfo.value?.refreshAnim()
            }

        })

        val colorView = requireView().findViewById<ColorDragView>(R.id.colorView)
        colorView.setChangedListener(object : ColorDragView.OnColorListener {
            // The colour goes to every caption of the selected subtitle, not just the current one,
            // before the caption object is refreshed.
            override fun onColor(color: Int, selectPos: Int) {
                listener?.pausePlayback()
                viewModel.selectedInfo.value?.let { subtitleInfo ->
                    subtitleInfo.captionExtObject.captionAll?.let { list ->
                        list.forEach {
                            it.setKtvColor(color)
                        }
                    }

                    subtitleInfo.captionExtObject.refresh(false, false)
                }
            }
        })
        val hsvColor = requireView().findViewById<HorizontalScrollView>(R.id.hsvColor)
        // setSelectColor returns an offset that is used directly as the scroll x, so the strip
        // scrolls to the selected swatch.
        hsvColor.smoothScrollTo(colorView.setSelectColor(0), 0)
    }

    private fun refreshAnimUi(type: AnimType) {
        val animIn = viewModel.selectedInfo.value?.getAnim(AnimType.TYPE_IN)
        val animOut = viewModel.selectedInfo.value?.getAnim(AnimType.TYPE_OUT)
        val animGroup = viewModel.selectedInfo.value?.getAnim(AnimType.TYPE_GROUP)
        // Every panel is hidden first; the switch on type below shows at most one of the two
        // duration bars.
        requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).visibility = View.GONE
        requireView().findViewById<SeekBarExtView>(R.id.barCycleDuration).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.flColor).visibility = View.GONE

        requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).apply {
            if (animIn != null) {
                // Karaoke anims show cycleDuration, because their animDuration holds the whole
                // draft length rather than the user's choice.
                setLeftProgress(if (animIn.isKok) animIn.cycleDuration else animIn.animDuration)
            } else {
                setLeftProgress(0f)
            }
            if (animOut != null) {
                setRightProgress(if (animOut.isKok) animOut.cycleDuration else animOut.animDuration)
            } else {
                setRightProgress(0f)
            }

            // A thumb is drawn only for a slot that has an anim, while the bar is shown when
            // either slot has one.
            setIsDrawLeft(animIn != null)
            setIsDrawRight(animOut != null)
        }
        requireView().findViewById<SeekBarExtView>(R.id.barCycleDuration).apply {
            val sec = if (animGroup != null) animGroup.cycleDuration else 1f
            // Example: no repeat anim gives 1 s, which with a 10 s draft and max 100 puts the bar
            // at 10; the cast truncates toward zero.
            progress = (sec / this@SubtitleAnimFragment.duration * max).toInt()
        }
        when (type) {
            AnimType.TYPE_IN, AnimType.TYPE_OUT -> {
                requireView().findViewById<SeekBarDoubleView>(R.id.barAnimDuration).visibility = if (animIn != null || animOut != null) View.VISIBLE else View.GONE
            }
            AnimType.TYPE_GROUP -> {
                requireView().findViewById<SeekBarExtView>(R.id.barCycleDuration).apply {
                    visibility = if (animGroup != null) View.VISIBLE else View.GONE
                }
            }
        }
        // 入场动画为 KTV 效果时显示颜色选择
        if (animIn != null && animIn.isKok) {
            requireView().findViewById<FrameLayout>(R.id.flColor).visibility = View.VISIBLE
            val hsvColor = requireView().findViewById<HorizontalScrollView>(R.id.hsvColor)
            val colorView = requireView().findViewById<ColorDragView>(R.id.colorView)

            val text = viewModel.selectedInfo.value
            // Falls back to colour 0 when the subtitle has no current caption item.
            val ktvColor = text?.captionExtObject?.captionItem?.ktvColor ?: 0

            hsvColor.smoothScrollTo(colorView.setSelectColor(ktvColor), 0)
        }

        // 对应选中动画类别
        for (sort in titleAdapter.data) {
            if (resolveAnimType(sort.nameEn) == type) {
                titleAdapter.selectById(sort.id)
                break
            }
        }

        // titleAdapter.position is assumed to follow selectById; tab strip and pager then jump to
        // the tab matching type.
        val position = titleAdapter.position
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rvSort)
        recyclerView.scrollToPosition(position)
        requireView().findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(position, true)
        // Called last, after the pager has been moved, so the category pages are paused on their
        // new position.
        pagerAdapter?.pauseFragments()
    }

    override fun selectCategory(sort: Sort, category: CategoryInfo, position: Int) {
        // 取消动画
        if (category.networkData.id == "0") {
            applyAnimChange(resolveAnimType(sort.nameEn), null)
        }
        // 选择动画
        else {
            val anim = AnimInfo(sort, category.networkData)
            // 已解压
            if (CachePathManager.isValid(anim.localPath)) {
                applyAnimChange(resolveAnimType(sort.nameEn), anim)
            }
            // 未解压
            else {
                val downPath = category.downPath
                if (anim.localPath != null && downPath != null) {
                    // lifecycleScope belongs to the fragment, so the unzip coroutine is cancelled
                    // with it; UI work and the anim change run back on Main.
                    lifecycleScope.launch(Dispatchers.IO) {
                        try {
                            FileUtils.unzip(downPath, anim.localPath)
                            withContext(Dispatchers.Main) {
                                applyAnimChange(resolveAnimType(sort.nameEn), anim)
                            }
                        } catch (ex: IOException) {
                            withContext(Dispatchers.Main) {
                                // Only IOException reaches the toast; the message is the
                                // exception's toString.
                                showToast(ex.toString())
                            }
                        }
                    }
                } else {
                    // Either the anim's local path or the category's download path is missing, so
                    // nothing can be unpacked.
                    showToast(getString(R.string.flow_unknown_error))
                }
            }
        }
    }

    /**
     * Reports the network id of the anim attached to this sort's slot, or "0" when there is no
     * sort, no selection or no anim.
     */
    override fun getSortTitle(sort: Sort?): String {
        return sort?.let {
            viewModel.selectedInfo.value?.getAnim(resolveAnimType(it.nameEn))?.networkData?.id
        } ?: "0"
    }

    override fun isCategoryVisible(sort: Sort, category: CategoryInfo): Boolean {
        // A category shows only when its anim folder under CachePathManager's anim path is valid.
        return CachePathManager.isValid(CachePathManager.getAnimPath(category.networkData.file))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the base teardown so the pager's child fragments are dropped with the view.
        pagerAdapter?.clearFragments()
    }

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_subtitle_anim
    }

    override fun initViews() {
        // Must come before initView, which sets the bar range from duration.
        duration = flowViewModel.draft.duration
        minDuration = 0.1f
        maxDuration = maxDuration.coerceAtMost(duration)

        // initView wires the bars first; setupTitleAdapter follows because refreshAnimUi needs
        // titleAdapter.
        initView()
        setupTitleAdapter()

        viewModel.selectedInfo.observe(viewLifecycleOwner) {
            // The LiveData may deliver a value before titleAdapter exists, and touching the
            // lateinit field would throw.
            if (::titleAdapter.isInitialized) {
                refreshAnimUi(AnimType.TYPE_IN)
            }
        }

        viewModel.animSubtitleList.observe(viewLifecycleOwner) {
            // A failed result skips to the toast with the exception text; a success is relabelled
            // and becomes the new tab list.
            it.getOrNull()?.let { list ->
                val sortArray = arrayListOf<Sort>()
                for (sort in list) {
                    // Known keys get a localized label, and nameEn keeps the raw key for
                    // resolveAnimType; other sorts pass through unchanged.
                    when (sort.name) {
                        "repeat" -> {
                            sort.name = getString(R.string.flow_anim_repeat)
                            sort.nameEn = "repeat"
                        }
                        "in" -> {
                            sort.name = getString(R.string.flow_anim_in)
                            sort.nameEn = "in"
                        }
                        "out" -> {
                            sort.name = getString(R.string.flow_anim_out)
                            sort.nameEn = "out"
                        }
                    }
                    sortArray.add(sort)
                }

                viewModel.setAnimSubtitles(sortArray)
                // setupPager builds a fresh adapter each time, replacing any pager built earlier
                // from the cached list.
                setupPager(sortArray)
            } ?: kotlin.run {
                showToast("${it.exceptionOrNull()}")
            }
        }


        val animList = viewModel.animSubtitles
        // A cached non-empty list builds the pager at once; otherwise resetAnimSubtitleType is
        // called and the pager is built only in the animSubtitleList observer.
        if (animList.size > 0) {
            setupPager(animList)
        } else {
            viewModel.resetAnimSubtitleType()
        }
        // Starts on the in tab, matching the selection observer above.
        refreshAnimUi(AnimType.TYPE_IN)
    }
}

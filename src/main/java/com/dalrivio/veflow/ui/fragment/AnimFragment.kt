/*
 * Lets the user pick an animation for the draft's current media clip and set how long it lasts.
 * Sorts loaded by AnimViewModel are filtered down to the one named "入场". They become tabs over a
 * ViewPager2 of child fragments, and those children call back into this class through
 * SortCategoryCallback. A chosen category goes through applyAnim, which changes the draft's
 * mediaInfo, replays the preview from 0, redraws the two-thumb duration bar and hands the change
 * to flowViewModel.recordAndSave. Because of undoCreated, only the first change made in a given
 * instance carries an undo snapshot.
 */
package com.dalrivio.veflow.ui.fragment

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.common.helper.DebugLog
import com.dalrivio.common.helper.initLinear
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.config.CategoryConfig
import com.dalrivio.veflow.bean.data.AnimInfo
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.bean.info.MediaUndo
import com.dalrivio.veflow.bean.type.AnimType
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.listener.SortCategoryCallback
import com.dalrivio.veflow.ui.adapter.FragmentPagerAdapter
import com.dalrivio.veflow.ui.adapter.TitleAdapter
import com.dalrivio.veflow.viewmodel.AnimViewModel
import com.dalrivio.veflow.widget.SeekBarDoubleView
import java.io.IOException
import kotlinx.android.synthetic.main.flow_fragment_anim.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 入场动画页面
 *
 */
class AnimFragment : BaseFlowFragment(), SortCategoryCallback {

    /**
     * Scoped to the activity rather than the fragment, so its items outlive this view; initViews
     * reuses them when non-empty instead of calling refresh.
     */
    private val viewModel by lazy { ViewModelProvider(requireActivity())[AnimViewModel::class.java] }

    private lateinit var mTitleAdapter: TitleAdapter
    private var pagerAdapter: FragmentPagerAdapter? = null

    /**
     * Bounds of the duration bar. maxDuration is also the fixed length given to a TYPE_GROUP
     * animation, and a thumb value must exceed minDuration before applyAnim uses it.
     */
    private var maxDuration = 6.0f
    private var minDuration = 0.1f
    /**
     * Set to true by createUndo and never set back to false anywhere in this class.
     */
    private var undoCreated = false

    override fun getLayoutId(): Int = R.layout.flow_fragment_anim

    override fun initViews() {
        setupTitleAdapter()
        initView()

        // 观察播放状态
        flowViewModel.loading.observe(viewLifecycleOwner, { isLoading ->
            // 更新播放按钮显示
            btnPlay.setImageResource(if (isLoading) R.drawable.flow_ic_pause else R.drawable.flow_ic_play)
        })

        // 观察数据加载结果
        viewModel.sortsResult.observe(viewLifecycleOwner, { result ->
            result.onSuccess { list ->
                // 过滤入场动画分类
                val sortList = ArrayList<Sort>()
                // Only the sort named "入场" survives, so a single tab is usual; setupSortTabs then
                // hides the tab strip and shows tvTitle instead.
                for (sort in list) {
                    if ("入场" == sort.name) {
                        sortList.add(sort)
                    }
                }
                viewModel.setItems(sortList)
                setupSortTabs(sortList)
                // Runs after setupSortTabs because it moves the pager that method has just given
                // an adapter.
                selectCurrentEffect()
                loading.visibility = View.GONE
            }.onFailure { error ->
                loading.visibility = View.VISIBLE
                // The loading view stays up with the error text; its reload callback below calls
                // refresh again.
                loading.loadError(error.toString())
            }
        })

        // 初始加载数据
        val sortList = viewModel.items
        // A cached list from an earlier view skips the network and goes straight to building tabs.
        if (sortList.size > 0) {
            setupSortTabs(sortList)
            selectCurrentEffect()
            loading.visibility = View.GONE
        } else {
            viewModel.refresh()
        }

        // 默认显示入场时长调节
        refreshDurationBar(AnimType.TYPE_IN)
    }

    /**
     * An empty list returns early and leaves any earlier pager adapter in place. With exactly one
     * sort the tab strip is hidden and the plain title is shown.
     */
    private fun setupSortTabs(sortList: List<Sort>) {
        if (sortList.isEmpty()) return
        rvSort.visibility = if (sortList.size == 1) View.GONE else View.VISIBLE
        tvTitle.visibility = if (sortList.size == 1) View.VISIBLE else View.GONE

        // 创建 ViewPager2 适配器
        val config = CategoryConfig(true, true)
        pagerAdapter = FragmentPagerAdapter(
            childFragmentManager,
            sortList,
            this,
            lifecycle,
            config
        )

        viewpager.adapter = pagerAdapter
        viewpager.offscreenPageLimit = 2

        // 页面切换监听
        viewpager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Keeps the tab highlight in step with swipes; the tab click listener below drives
                // the opposite direction.
                mTitleAdapter.position = position
                rvSort.scrollToPosition(position)
                
                pagerAdapter?.updateAdjacentFragments(position)
                
                // 刷新时长调节条
                refreshDurationBar(toAnimType(mTitleAdapter.getItem(position).name))
            }
        })
    }

    private fun setupTitleAdapter() {
        // Built over viewModel.items at initViews time, before any sorts may have loaded.
        mTitleAdapter = TitleAdapter(viewModel.items)
        mTitleAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                viewpager.setCurrentItem(position, true)
                mTitleAdapter.position = position
            }
        })
        rvSort.initLinear(mTitleAdapter, requireContext(), RecyclerView.HORIZONTAL)
    }

    /**
     * Does nothing when the draft has no effectInfo. The work is posted to the pager so that
     * setCurrentItem runs after the new adapter has been attached; selectById finds the tab for
     * the effect's sort id, and the pager jumps to it without animation.
     */
    private fun selectCurrentEffect() {
        val effectInfo = flowViewModel.getDraft().effectInfo ?: return
        viewpager.post(object : Runnable {
            override fun run() {
                mTitleAdapter.selectById(effectInfo.sort.id)
                val i = mTitleAdapter.position
                rvSort.scrollToPosition(i)
                viewpager.setCurrentItem(i, false)
            }
        })
    }

    /**
     * 仅首次修改时记录撤销信息
     */
    private fun createUndo(name: String): MediaUndo? {
        // applyAnim calls this before setAnim, so the onCopy snapshot holds the clip as it was
        // before the first change. Every later call returns null.
        if (!undoCreated) {
            undoCreated = true
            return MediaUndo(name, flowViewModel.getDraft().mediaInfo.onCopy())
        }
        return null
    }

    private fun initView() {
        tvTitle.text = getString(R.string.flow_menu_anim_in)
        // Called only for its side effects of saving the draft and closing through mListener; the
        // returned 0 is ignored.
        btnSure.setOnClickListener { getOptionalLayoutId() }
        btnPlay.setOnClickListener {
            mListener?.let {
                // Only toggles playback; the icon itself changes through the flowViewModel.loading
                // observer.
                if (it.virtualVideoView.isPlaying()) {
                    it.pausePlayback()
                } else {
                    it.startPlayback()
                }
            }
        }

        ivNone.visibility = View.GONE

        // For example, the range is 0.1 to 6.0 with the current field values.
        barAnimDuration.setMinValue(minDuration)
        barAnimDuration.setMaxValue(maxDuration)
        // The left thumb edits the in-animation's duration and the right thumb the
        // out-animation's, live while dragging; refreshAnim applies them once the finger lifts.
        // Dragging a thumb whose animation is absent changes nothing.
        barAnimDuration.addDoubleListener(object : SeekBarDoubleView.OnDoubleDragListener {
            override fun onDown() {
                mListener?.pausePlayback()
            }

            override fun onUp() {
                flowViewModel.getDraft().mediaInfo.refreshAnim()
            }

            override fun onLeft(time: Float) {
                flowViewModel.getDraft().mediaInfo.getAnim(AnimType.TYPE_IN)?.let {
                    it.animDuration = time
                }
            }

            override fun onRight(time: Float) {
                flowViewModel.getDraft().mediaInfo.getAnim(AnimType.TYPE_OUT)?.let {
                    it.animDuration = time
                }
            }
        })

        loading.setHideCancel(true)
        loading.setListener(object : com.lannovo.widget.loading.CustomLoadingView.OnCustomLoadingListener {
            override fun reloadLoading(): Boolean {
                viewModel.refresh()
                return true
            }

            override fun onCancel() {
                getOptionalLayoutId()
            }
        })
    }

    /**
     * A category id of "0" removes the animation of that sort's type. This matches getSortTitle,
     * which reports "0" when nothing is set.
     */
    override fun selectCategory(sort: Sort, category: CategoryInfo, position: Int) {
        val animatedType = toAnimType(sort.name)
        if (category.networkData.id == "0") {
            applyAnim(animatedType, null)
        } else {
            val animInfo = AnimInfo(sort, category.networkData)
            val local = animInfo.localPath
            val downPath = category.downPath
            
            // A valid local copy is applied at once. Otherwise the archive is unzipped off the
            // main thread and applied back on Main, since applyAnim touches views. An IOException
            // is logged, nothing is applied and an error message is shown.
            if (CachePathManager.isValid(local)) {
                applyAnim(animatedType, animInfo)
            } else if (local != null && downPath != null) {
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                    try {
                        FileUtils.unzip(downPath, local)
                        withContext(Dispatchers.Main) {
                            applyAnim(animatedType, animInfo)
                        }
                    } catch (e: IOException) {
                        DebugLog.log(e, "Unzip")
                        // Removes the partly extracted folder so that a broken copy is not left at
                        // local.
                        FileUtils.deleteAll(local)
                        withContext(Dispatchers.Main) {
                            showToast(getString(R.string.flow_unknown_error))
                        }
                    }
                }
            } else {
                // Reached when either path is null, so there is nothing to unzip.
                showToast(getString(R.string.flow_unknown_error))
            }
        }
    }

    /**
     * Duration starts at 1.0. For example, TYPE_IN with leftProgress 2.5 gives 2.5. A leftProgress
     * of 0, which refreshDurationBar sets when no in-animation exists, does not pass the 0.1
     * check, so 1.0 is kept. TYPE_GROUP always gets maxDuration.
     */
    private fun applyAnim(type: AnimType, animInfo: AnimInfo?) {
        var duration = 1.0f
        var undo: MediaUndo? = null
        val mediaInfo = flowViewModel.getDraft().mediaInfo
        
        if (animInfo != null) {
            animInfo.registered()
            // When the files are still missing, nothing changes beyond the toast, yet the replay,
            // the bar refresh and recordAndSave(null) below still run.
            if (CachePathManager.isValid(animInfo.localPath)) {
                when (type) {
                    AnimType.TYPE_IN -> {
                        if (barAnimDuration.leftProgress > minDuration) {
                            duration = barAnimDuration.leftProgress
                        }
                    }
                    AnimType.TYPE_OUT -> {
                        if (barAnimDuration.rightProgress > minDuration) {
                            duration = barAnimDuration.rightProgress
                        }
                    }
                    AnimType.TYPE_GROUP -> duration = maxDuration
                }
                animInfo.animDuration = duration
                
                var animTitle = getString(R.string.flow_undo_media)+" "+
                        getString(R.string.flow_undo_increase)+" "+
                        getString(R.string.flow_menu_anim)
                // Checked before setAnim, so the wording is "revise" when the clip already had any
                // animation and "increase" when it had none.
                if (mediaInfo.getAnimSize() > 0) {
                    val operate = getString(R.string.flow_undo_revise)
                    animTitle = getString(R.string.flow_undo_media)+" "+ operate +" "+ getString(R.string.flow_menu_anim)
                }
                undo = createUndo(animTitle)
                mediaInfo.setAnim(type, animInfo)
            }else{
                showToast(getString(R.string.flow_not_download))
            }
        }else{
            val operate = getString(R.string.flow_undo_delete)
            // The removal path also creates an undo only when it is the first change in this
            // fragment.
            undo = createUndo(getString(R.string.flow_undo_media)+" "+ operate +" "+ getString(R.string.flow_menu_anim))
            mediaInfo.setAnim(type, null)
        }
        
        // Rewinds to 0 and plays, so the new animation is previewed from the start of the clip.
        mListener?.let { listener ->
            listener.virtualVideoView?.seekTo(0f)
        }
        mListener?.startPlayback()
        refreshDurationBar(type)
        pagerAdapter?.pauseFragments()
        // Receives null for every change after the first, because createUndo hands out only one
        // snapshot.
        flowViewModel.recordAndSave(undo)
    }

    /**
     * Both thumbs are always loaded from the draft, whatever the type. A missing animation sets
     * its thumb to 0 and hides it. Example: an in-animation of 1.5 and no out-animation give left
     * 1.5 drawn, right hidden, and a visible bar. For TYPE_GROUP the bar stays INVISIBLE.
     */
    private fun refreshDurationBar(type: AnimType) {
        val animIn = flowViewModel.getDraft().mediaInfo.getAnim(AnimType.TYPE_IN)
        val animOut = flowViewModel.getDraft().mediaInfo.getAnim(AnimType.TYPE_OUT)
        barAnimDuration.visibility = View.INVISIBLE
        barAnimDuration.leftProgress = animIn?.animDuration ?: 0f
        barAnimDuration.rightProgress = animOut?.animDuration ?: 0f
        barAnimDuration.setIsDrawLeft(animIn != null)
        barAnimDuration.setIsDrawRight(animOut != null)
        
        when (type) {
            AnimType.TYPE_IN, AnimType.TYPE_OUT -> {
                barAnimDuration.visibility = if (animIn != null || animOut != null) 
                    View.VISIBLE else View.INVISIBLE
            }
            else -> {
            }
        }
    }

    /**
     * A category counts as visible only when its effect file is already present at its cache path.
     */
    override fun isCategoryVisible(sort: Sort, category: CategoryInfo): Boolean =
        CachePathManager.isValid(CachePathManager.getEffectPath(category.networkData.file))
    
    /**
     * Saves the draft and tells the listener to cancel; the result is always 0.
     */
    override fun getOptionalLayoutId(): Int {
        flowViewModel.saveDraft()
        mListener?.onCancel()
        return 0
    }
    
    companion object {
        @JvmStatic
        fun newInstance(): AnimFragment = AnimFragment()
    }

    /**
     * Returns the network id of the animation the draft holds for this sort's type, or "0" when
     * the sort is null or no animation is set.
     */
    override fun getSortTitle(sort: Sort?): String {
        if (sort == null) return "0"
        val animatedType = toAnimType(sort.name)
        val anim = flowViewModel.getDraft().mediaInfo.getAnim(animatedType)
        return anim?.networkData?.id ?: "0"
    }

    /**
     * Any name other than these three falls back to TYPE_IN.
     */
    private fun toAnimType(name: String): AnimType {
        return when (name) {
            "入场" -> AnimType.TYPE_IN
            "出场" -> AnimType.TYPE_OUT
            "组合" -> AnimType.TYPE_GROUP
            else -> AnimType.TYPE_IN
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super.onDestroyView, so the child pages are cleared once the view is gone.
        pagerAdapter?.clearFragments()
    }
}

/*
 * Lets the user pick, remove and tune a filter on the project draft. Filter categories come from
 * an activity-scoped FilterViewModel, either reused from its items or fetched through refresh.
 * Each category becomes a page in a ViewPager2, with a title strip kept in step. A pick arrives
 * through selectCategory, which makes the filter's files local if needed and passes the filter to
 * applyFilterInfo. That method snapshots the old state with createUndoRecord before changing
 * viewModel.draft, posts ProjectDraftEffect and hands the undo record to recordAndSave, while the
 * seek bar scales the applied filter's defaultValue between 0 and 1.
 */
package com.dalrivio.veflow.ui.fragment

import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.lannovo.widget.loading.CustomLoadingView.OnCustomLoadingListener
import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.common.helper.initLinear
import com.dalrivio.common.widget.SeekBarExtView
import com.lannovo.widget.loading.CustomLoadingView
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.config.CategoryConfig
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.bean.data.FilterInfo
import com.dalrivio.veflow.bean.info.FilterUndo
import com.dalrivio.veflow.bean.type.ProjectDraftEffect
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.listener.SortCategoryCallback
import com.dalrivio.veflow.ui.adapter.FragmentPagerAdapter
import com.dalrivio.veflow.ui.adapter.TitleAdapter
import com.dalrivio.veflow.viewmodel.FilterViewModel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 滤镜
 */
class FilterFragment : BaseFlowFragment(), SortCategoryCallback {

    companion object {

        @JvmStatic
        fun newInstance(): FilterFragment {
            return FilterFragment()
        }
    }

    /**
     * Scoped to the activity, so a category list already held in items outlives this fragment's
     * view and is reused by initViews instead of being fetched again.
     */
    private val filterViewModel: FilterViewModel by lazy {
        ViewModelProvider(requireActivity()).get(FilterViewModel::class.java)
    }

    // Fragment适配器
    private var pagerAdapter: FragmentPagerAdapter? = null

    // 标题适配器
    private lateinit var titleAdapter: TitleAdapter

    override fun getLayoutId(): Int = R.layout.flow_fragment_filter

    override fun initViews() {
        val config = FlowSdkInit.flowConfig
        initView()
        setupTitles()

        // The observed value is named isPlaying and switches the play button icon: true shows the
        // pause drawable and false shows the play drawable.
        viewModel.loading.observe(viewLifecycleOwner) { isPlaying ->
            requireView().findViewById<ImageView>(R.id.btnPlay).setImageResource(
                if (isPlaying) R.drawable.flow_ic_pause else R.drawable.flow_ic_play
            )
        }

        // 恢复已应用的滤镜状态
        val existingFilter = viewModel.draft.filterInfo
        // Restores the slider from a filter already in the draft: a defaultValue of 0.5 with a max
        // of 100 gives progress 50. With no filter the bar is made invisible, which keeps its
        // space in the layout.
        if (existingFilter != null) {
            requireView().findViewById<SeekBarExtView>(R.id.seekBar).isVisible = true
            requireView().findViewById<SeekBarExtView>(R.id.seekBar).progress =
                (existingFilter.defaultValue * requireView().findViewById<SeekBarExtView>(R.id.seekBar).max).toInt()
        } else {
            requireView().findViewById<SeekBarExtView>(R.id.seekBar).isInvisible = true
        }

        // On success the list is copied into a new ArrayList, stored via setItems, paged, and the
        // loading view is hidden. On failure the loading view shows the exception text as an error
        // and the same text is toasted.
        filterViewModel.filterResult.observe(viewLifecycleOwner) { result ->
            val resultList = result.getOrNull()
            if (resultList != null) {
                val categories = ArrayList(resultList)
                filterViewModel.setItems(categories)
                setupPager(categories)
                // 加载成功后恢复滤镜选中状态
                scrollToSelectedFilter()
                requireView().findViewById<CustomLoadingView>(R.id.loading).isGone = true
            } else {
                requireView().findViewById<CustomLoadingView>(R.id.loading).isVisible = true
                val exception = result.exceptionOrNull()
                val throwable = exception.toString()
                requireView().findViewById<CustomLoadingView>(R.id.loading)
                    .loadError(throwable)
                showToast(throwable)
            }
        }

        // 已加载的分类
        val categories = filterViewModel.items
        // Categories already held by the shared view model are reused. Only an empty list triggers
        // a fetch, which passes the configured minimum filter version as a string.
        if (categories.size > 0) {
            setupPager(categories)
            // 已有数据时恢复滤镜选中状态
            scrollToSelectedFilter()
        } else {
            filterViewModel.refresh(config.minVerFilter.toString())
        }
    }

    /**
     * An empty list leaves the pager untouched. With exactly one category the adapter gets a
     * CategoryConfig, and both the title strip and the none button are hidden.
     */
    private fun setupPager(filterCategories: List<Sort>) {
        if (filterCategories.isEmpty()) return

        val isOnlyOne = filterCategories.size == 1
        val config = if (isOnlyOne) {
            CategoryConfig()
        } else {
            null
        }

        pagerAdapter = if (config != null) {
            FragmentPagerAdapter(
                childFragmentManager,
                filterCategories,
                this,
                lifecycle,
                config
            )
        } else {
            FragmentPagerAdapter(childFragmentManager, filterCategories, this, lifecycle)
        }

        requireView().findViewById<RecyclerView>(R.id.rvSort).isVisible = !isOnlyOne
        requireView().findViewById<ImageView>(R.id.ivNone).isVisible = !isOnlyOne

        requireView().findViewById<ViewPager2>(R.id.viewpager).adapter = pagerAdapter
        // Keeps up to two pages on each side of the current one alive off screen.
        requireView().findViewById<ViewPager2>(R.id.viewpager).offscreenPageLimit = 2
        // Every page change moves the title highlight and scrolls the title list to the same
        // index, then lets the adapter update the neighbouring fragments.
        requireView().findViewById<ViewPager2>(R.id.viewpager).registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    titleAdapter.position = position
                    requireView().findViewById<RecyclerView>(R.id.rvSort)
                        .scrollToPosition(position)
                    pagerAdapter?.updateAdjacentFragments(position)
                }
            }
        )
    }

    /**
     * Built on the same items list that the view model holds. Tapping a title animates the pager
     * to that page and sets the highlight directly; once setupPager has registered its callback,
     * that callback sets the highlight again.
     */
    private fun setupTitles() {
        titleAdapter = TitleAdapter(filterViewModel.items)
        titleAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int,
            ) {
                requireView().findViewById<ViewPager2>(R.id.viewpager)
                    .setCurrentItem(position, true)
                titleAdapter.position = position
            }
        })

        requireView().findViewById<RecyclerView>(R.id.rvSort).initLinear(
            titleAdapter,
            requireContext(),
            0
        )
    }

    /**
     * Finishes the edit and notifies the listener's onCancel. Both the confirm button and the
     * loading view's cancel call it, and neither of them reads the returned 0.
     */
    override fun getOptionalLayoutId(): Int {
        viewModel.finishEdit()
        listener?.onCancel()
        return 0
    }

    private fun initView() {
        requireView().findViewById<ImageView>(R.id.btnSure).setOnClickListener {
            getOptionalLayoutId()
        }
        // Toggles playback from the listener's video view state; nothing happens while no listener
        // is attached.
        requireView().findViewById<ImageView>(R.id.btnPlay).setOnClickListener {
            listener?.let {
                if (it.virtualVideoView.isPlaying) {
                    it.pausePlayback()
                } else {
                    it.startPlayback()
                }
            }
        }
        // The none button starts disabled with the _p image. Setting a filter switches it to the
        // _n image and enables it, and tapping it removes the filter through
        // applyFilterInfo(null).
        val imageView = requireView().findViewById<ImageView>(R.id.ivNone)
        imageView.setImageResource(R.drawable.flow_ic_none_p)
        imageView.isEnabled = false
        imageView.setOnClickListener {
            applyFilterInfo(null)
        }
        requireView().findViewById<SeekBarExtView>(R.id.seekBar).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                // Holds the undo record made when a drag starts, so that the stop handler can save
                // it.
                private var undo: FilterUndo? = null
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Only user drags change the filter, so the progress set in initViews is
                    // ignored. Adding 0f forces float division: progress 30 with a max of 100
                    // gives 0.3, where integer division would give 0.
                    if (fromUser) {
                        val filterInfo = viewModel.draft.filterInfo
                        if (filterInfo != null) {
                            filterInfo.defaultValue = progress / (seekBar.max + 0f)
                            viewModel.postStatus(ProjectDraftEffect)
                        }
                    }
                }

                // Snapshots the filter before the drag's first progress change; the result is null
                // once createUndoRecord has already produced a record.
                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    undo =
                        createUndoRecord("${getString(R.string.flow_undo_adjust)} ${getString(R.string.flow_menu_filter)}")
                }

                // Saves the draft with whatever record onStartTrackingTouch produced, which may be
                // null.
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    viewModel.recordAndSave(undo)
                }

            }
        )

        // 加载状态视图
        requireView().findViewById<CustomLoadingView>(R.id.loading).setHideCancel(true)
        // Cancel behaves like the confirm button. Retry calls refresh without the minimum version
        // argument used on first load, and returns true.
        requireView().findViewById<CustomLoadingView>(R.id.loading)
            .setListener(object : OnCustomLoadingListener {
                override fun onCancel() {

                    getOptionalLayoutId()
                }

                override fun reloadLoading(): Boolean {
                    filterViewModel.refresh()
                    return true
                }

            })
    }

    /**
     * A filter whose local path already holds valid files is applied at once. Otherwise the file
     * at downPath is unzipped if its name contains zip, or copied if not, into the local path on
     * the IO dispatcher, and the filter is applied back on the main thread. The job runs in the
     * view's lifecycle scope, so it is cancelled with the view. If either path is missing, a
     * generic error toast is shown.
     */
    override fun selectCategory(sort: Sort, category: CategoryInfo, position: Int) {
        val filterInfo = FilterInfo(sort, category.networkData)
        val filterPath = filterInfo.localPath
        if (CachePathManager.isValid(filterPath)) {
            applyFilterInfo(filterInfo)
        } else {
            val downPath = category.downPath
            if (filterPath != null && downPath != null) {
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                    if (category.networkData.file.contains("zip")) {
                        FileUtils.unzip(downPath, filterPath)
                    } else {
                        FileUtils.syncCopyFile(File(downPath), File(filterPath), null)
                    }
                    withContext(Dispatchers.Main) {
                        applyFilterInfo(filterInfo)
                    }
                }
            } else {
                showToast(getString(R.string.flow_unknown_error))
            }
        }
    }

    /**
     * 创建撤回记录（单次，仅首次调用生效）
     * 此方法应在效果变更**之前**调用，以捕获正确的"之前"状态
     */
    private fun createUndoRecord(title: String): FilterUndo? {
        // Returns a record only while isInitialized is false, and sets it to true, so later calls
        // return null until isInitialized is reset. The current filter is copied with onCopy, and
        // the list stays empty when no filter is applied. For this reason the call must come
        // before draft.filterInfo changes.
        if (!isInitialized) {
            val filters: MutableList<FilterInfo> = ArrayList()

            viewModel.draft.filterInfo?.onCopy()?.let { filters.add(it) }
            isInitialized = true
            return FilterUndo(title, filters)
        }
        return null
    }

    /**
     * 应用滤镜信息（选择/修改/删除时调用）
     * 核心逻辑：创建撤回记录 → 修改滤镜 → 保存
     */
    private fun applyFilterInfo(filterInfo: FilterInfo?) {
        val draft = viewModel.draft

        var undo: FilterUndo? = null

        if (filterInfo != null // 设置滤镜特效
        ) {
            requireView().findViewById<ImageView>(R.id.ivNone).setImageResource(R.drawable.flow_ic_none_n)
            requireView().findViewById<ImageView>(R.id.ivNone).isEnabled = true
            // A filter whose local files are not valid is not applied: a toast reports it and the
            // slider is hidden. Otherwise the filter's strength comes from the current slider, so
            // progress 80 with a max of 100 gives 0.8.
            if (CachePathManager.isValid(filterInfo.localPath)) {
                filterInfo.defaultValue =
                    requireView().findViewById<SeekBarExtView>(R.id.seekBar).progress * 1f / requireView().findViewById<SeekBarExtView>(R.id.seekBar).max
                // 操作标题：首次添加或更换滤镜
                val title = if (draft.filterInfo == null) {
                    getString(R.string.flow_undo_increase) + " " + getString(R.string.flow_menu_filter)
                } else {
                    getString(R.string.flow_undo_replace) + " " + getString(R.string.flow_menu_filter)
                }

                // The record is taken before draft.filterInfo is replaced, so it holds the
                // previous filter, not the new one.
                undo = createUndoRecord(title)

                draft.filterInfo = filterInfo
                viewModel.postStatus(ProjectDraftEffect)
                requireView().findViewById<SeekBarExtView>(R.id.seekBar).isVisible = true
            } else {
                showToast(getString(R.string.flow_not_download))
                requireView().findViewById<SeekBarExtView>(R.id.seekBar).isInvisible = true
            }
        } else {
            // For removal the undo snapshot is taken first. Then the draft's filter is cleared,
            // and the none button and slider go back to their initial states.
            undo = createUndoRecord(getString(R.string.flow_undo_delete) + " " + getString(R.string.flow_menu_filter))
            draft.filterInfo = null
            viewModel.postStatus(ProjectDraftEffect)
            requireView().findViewById<ImageView>(R.id.ivNone).setImageResource(R.drawable.flow_ic_none_p)
            requireView().findViewById<ImageView>(R.id.ivNone).isEnabled = false
            requireView().findViewById<SeekBarExtView>(R.id.seekBar).isInvisible = true
        }

        // Runs on every path, including when the filter could not be applied, before the draft is
        // saved.
        pagerAdapter?.pauseFragments()

        // 保存并记录撤回
        viewModel.recordAndSave(undo)
    }

    /**
     * 恢复已选滤镜的选中状态
     * 定位到对应分类
     */
    private fun scrollToSelectedFilter() {
        // Returns early when no filter is applied. The rest is posted to the pager so that it runs
        // after the pager and titles have been set up. selectById must come first because it
        // updates titleAdapter.position, which then scrolls the titles and moves the pager without
        // animation.
        val filterInfo = viewModel.draft.filterInfo ?: return

        requireView().findViewById<ViewPager2>(R.id.viewpager).post {
            // 选中对应分类
            titleAdapter.selectById(filterInfo.sort.id)
            val sortPosition = titleAdapter.position
            requireView().findViewById<RecyclerView>(R.id.rvSort).scrollToPosition(sortPosition)
            requireView().findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(sortPosition, false)
            requireView().findViewById<ImageView>(R.id.ivNone).setImageResource(R.drawable.flow_ic_none_n)
            requireView().findViewById<ImageView>(R.id.ivNone).isEnabled = true
        }
    }

    /**
     * Ignores the sort argument and returns the id of the applied filter's network data, or null
     * when no filter is applied.
     */
    override fun getSortTitle(sort: Sort?): String? {
        return viewModel.draft.filterInfo?.networkData?.id
    }

    /**
     * True when the cache path derived from the category's file name holds valid files, meaning
     * the filter is available locally.
     */
    override fun isCategoryVisible(sort: Sort, category: CategoryInfo): Boolean {
        val filterPath = CachePathManager.getFilterPath(category.networkData.file)
        return CachePathManager.isValid(filterPath)
    }


    /**
     * Clears the pager adapter's fragments and Glide's memory cache when the view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        pagerAdapter?.clearFragments()

        com.bumptech.glide.Glide.get(requireActivity()).clearMemory()
    }
}

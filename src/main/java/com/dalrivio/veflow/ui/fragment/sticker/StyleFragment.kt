/*
 * Shows sticker style categories as a row of titles above a pager of child fragments. It applies a
 * picked style to the current sticker, or creates a new sticker from it. Sort lists come from the
 * shared StickerViewModel, either already held in items or fetched through refresh. Each load
 * builds the pager and moves the title row and pager to the current sticker's sort. When a
 * category is chosen through the SortCategoryCallback methods, its package is unzipped into the
 * sticker cache if needed, parsed on the IO dispatcher, then applied to the timeline on the main
 * thread.
 */
package com.dalrivio.veflow.ui.fragment.sticker

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.common.helper.DebugLog
import com.dalrivio.common.helper.initLinear
import com.dalrivio.veflow.R
import com.dalrivio.veflow.apply.TextStyleCache
import com.dalrivio.veflow.apply.TimelineApplier
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.bean.data.StickerInfo
import com.dalrivio.veflow.bean.info.StickerUndo
import com.dalrivio.veflow.bean.info.StyleInfo
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.helper.DragHelper
import com.dalrivio.veflow.listener.SortCategoryCallback
import com.dalrivio.veflow.ui.adapter.FragmentPagerAdapter
import com.dalrivio.veflow.ui.adapter.TitleAdapter
import com.dalrivio.veflow.ui.fragment.BaseFlowFragment
import com.dalrivio.veflow.ui.fragment.viewModel
import com.dalrivio.veflow.viewmodel.StickerViewModel
import java.io.IOException
import kotlinx.android.synthetic.main.flow_fragment_sticker_style.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Sticker style selection.
 */
class StyleFragment : BaseFlowFragment(), SortCategoryCallback {

    /**
     * Scoped to the activity, so the loaded items and the current sticker are shared with other
     * fragments of that activity.
     */
    private val stickerVm: StickerViewModel by lazy {
        ViewModelProvider(requireActivity()).get(StickerViewModel::class.java)
    }

    private lateinit var titleAdapter: TitleAdapter
    /**
     * Null until setupPager gets a non-empty list; the ?. calls below do nothing before then.
     */
    private var pagerAdapter: FragmentPagerAdapter? = null


    private fun setupPager(sortList: List<Sort>) {
        // An empty list keeps any earlier adapter and pager setup as they are.
        if (sortList.isEmpty()) {
            return
        }
        pagerAdapter = FragmentPagerAdapter(
            childFragmentManager,
            sortList, this, lifecycle
        )
        viewpager.apply {
            adapter = pagerAdapter
            // Keeps two pages on each side of the current one alive.
            offscreenPageLimit = 2
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Swiping the pager moves the title highlight and its scroll to match.
                    titleAdapter.position = position
                    rvSort.scrollToPosition(position)
                    pagerAdapter?.updateAdjacentFragments(position)
                }
            })
        }
    }

    private fun initTitles() {
        titleAdapter = TitleAdapter(stickerVm.items)
        titleAdapter.setOnItemClickListener { _, _, position ->
            viewpager.setCurrentItem(position, true)
            titleAdapter.position = position
        }
        rvSort.initLinear(titleAdapter, requireContext(), 0)
    }

    private fun selectCurrentSort() {
        // Skips the call if the titles have not been built yet.
        if (!::titleAdapter.isInitialized) return
        // Posted so it runs after the pending layout work on the pager, not inside the current
        // call.
        viewpager.post {
            val stickerInfo = stickerVm.stickerInfo.value
            if (stickerInfo != null) {
                titleAdapter.selectById(stickerInfo.styleInfo.sort?.id)
                // Reads back the index that selectById chose for the sticker's sort id.
                val sortees = titleAdapter.position
                rvSort.scrollToPosition(sortees)
                viewpager.setCurrentItem(sortees, false)
            } else {
                /* Select the first item */
                titleAdapter.position = 0
                rvSort?.scrollToPosition(0)
                viewpager?.setCurrentItem(0, false)
            }
            pagerAdapter?.pauseFragments()
        }
    }

    private fun createUndoSnapshot(name: String): StickerUndo? {
        // Takes a snapshot only while isInitialized is false, then sets it to true, so later calls
        // return null until the flag is reset. Each sticker in the draft is copied with onCopy, so
        // later edits do not change the snapshot.
        return if (!isInitialized) {
            val temps = ArrayList<StickerInfo>()
            viewModel.draft.stickerList.forEach {
                temps.add(it.onCopy())
            }
            isInitialized = true
            StickerUndo(name, temps)
        } else null
    }

    private fun applyStyle(styleInfo: StyleInfo) {
        // A style with no network file is ignored.
        val file = styleInfo.networkData?.file ?: return
        lifecycleScope.launch(Dispatchers.IO) {
            val cachePath = CachePathManager.getStickerPath(file)
            TextStyleCache.parseStyle(cachePath, styleInfo)
            withContext(Dispatchers.Main) {
                val info = stickerVm.stickerInfo.value
                // With a current sticker, its timeline entry is removed, it is restyled, then
                // added back. Otherwise a new sticker is built and added.
                val undoInfo: StickerUndo? = if (info != null) {
                    val undo = createUndoSnapshot(
                        getString(R.string.flow_undo_replace) + " " + getString(R.string.flow_menu_sticker)
                    )
                    TimelineApplier.removeSticker(
                        listener?.virtualVideo, info
                    )
                    info.setStyle(styleInfo)
                    TimelineApplier.updateSticker(listener?.virtualVideo, info)
                    DragHelper.refreshDragView()
                    undo
                } else {
                    val undo =
                        createUndoSnapshot(getString(R.string.flow_undo_increase) + " " + getString(R.string.flow_menu_sticker) + " ")
                    val newInfo = StickerInfo(styleInfo)
                    // Spans the whole draft; for example, a duration of 12.5f gives a timeline
                    // from 0f to 12.5f.
                    newInfo.setTimeline(0f, viewModel.draft.duration)
                    TimelineApplier.updateSticker(listener?.virtualVideo, newInfo)
                    viewModel.draft.stickerList.add(newInfo)
                    // Makes the new sticker current, which also fires the stickerInfo observer set
                    // in initViews.
                    stickerVm.setStickerInfo(newInfo)
                    undo
                }
                pagerAdapter?.pauseFragments()
                // undoInfo is null when a snapshot was already taken.
                viewModel.recordAndSave(undoInfo)
            }
        }
    }


    private fun initView() {
        loading.setHideCancel(true)
        // Cancel leaves the screen; reload calls refresh with no version argument, unlike the
        // first load in initViews.
        loading.setListener(object : com.lannovo.widget.loading.CustomLoadingView.OnCustomLoadingListener {
            override fun onCancel() {
                onBackPressed()
            }

            override fun reloadLoading(): Boolean {
                stickerVm.refresh()
                return true
            }
        })
        // Sizes the loading view to the menu height.
        loading.layoutParams = loading.layoutParams.apply {
            height = resources.getDimensionPixelSize(R.dimen.flow_two_menu_height)
        }
        loading.visibility = View.VISIBLE
    }

    override fun selectCategory(sort: Sort, category: CategoryInfo, position: Int) {
        val cachePath = CachePathManager.getStickerPath(category.url)
        // A valid cache is applied at once; otherwise the downloaded package is unzipped first.
        if (CachePathManager.isValid(cachePath)) {
            applyStyle(StyleInfo(sort, category.networkData))
        } else {
            val downPath = category.downPath
            if (cachePath != null && downPath != null) {
                lifecycleScope.launch(Dispatchers.IO) {
                    try {
                        FileUtils.unzip(downPath, cachePath)
                        withContext(Dispatchers.Main) {
                            applyStyle(StyleInfo(sort, category.networkData))
                        }
                    } catch (e: IOException) {
                        DebugLog.log(e, "Unzip")
                        // Deletes any partly unzipped output at cachePath before the error toast.
                        FileUtils.deleteAll(cachePath)
                        withContext(Dispatchers.Main) {
                            showToast(getString(R.string.flow_unknown_error))
                        }
                    }
                }
            } else {
                // With no cache path or no download path there is nothing to unzip.
                showToast(getString(R.string.flow_unknown_error))
            }
        }
    }

    override fun getSortTitle(sort: Sort?): String? {
        // Ignores sort and returns the current sticker's network id, or null when no sticker is
        // selected.
        return stickerVm.stickerInfo.value?.styleInfo?.networkData?.id
    }

    override fun isCategoryVisible(sort: Sort, category: CategoryInfo): Boolean {
        // A category is visible only when its package is already in the cache.
        return CachePathManager.isValid(CachePathManager.getStickerPath(category.url))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Called after the view is gone, so the adapter's child fragments are cleared with it.
        pagerAdapter?.clearFragments()
    }

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_sticker_style
    }

    override fun initViews() {
        val config = FlowSdkInit.getFlowConfig()
        initView()
        initTitles()
        // Both observers are tied to the view lifecycle, so they stop when the view is destroyed.
        stickerVm.stickerInfo.observe(viewLifecycleOwner) {
            selectCurrentSort()
        }
        stickerVm.sortResult.observe(viewLifecycleOwner) { result ->
            val sortList = result.getOrNull()
            if (sortList != null) {
                // Copies the result into an ArrayList before storing it in the ViewModel.
                val list = ArrayList(sortList)
                stickerVm.setItems(list)
                setupPager(list)
                selectCurrentSort()
                loading.apply { visibility = View.GONE }
            } else {
                loading.apply {
                    visibility = View.VISIBLE
                    // Shows the exception's toString; a null exception gives the text "null".
                    loadError(result.exceptionOrNull().toString())
                }
            }
        }
        // When items are already loaded, for example after the view is recreated, they are reused;
        // otherwise they are fetched with minVerSticker as a string.
        if (stickerVm.items.size > 0) {
            setupPager(stickerVm.items)
            selectCurrentSort()
            loading.visibility = View.GONE
        } else {
            stickerVm.refresh(config.minVerSticker.toString())
        }
    }

    companion object {
        @JvmStatic
        fun create(): StyleFragment {
            return StyleFragment()
        }
    }
}

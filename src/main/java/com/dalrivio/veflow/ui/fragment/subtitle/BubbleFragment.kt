/*
 * Shows subtitle bubble styles as a horizontal row of sort titles kept in step with a ViewPager2
 * of category pages, and applies the chosen style to the selected subtitle. Sorts come from the
 * activity-scoped SubtitleViewModel: cached items are reused, otherwise a refresh is requested and
 * the textSubtitles result builds the pager. Picking a category makes sure its zip is unpacked,
 * parses the style on IO, then applies it on the main thread and records an undo snapshot.
 * titleAdapter's position and the pager's current item are set together everywhere, and
 * setupTitles must run before any pager or selection work because titleAdapter is lateinit.
 */
package com.dalrivio.veflow.ui.fragment.subtitle

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.common.helper.DebugLog
import com.dalrivio.common.helper.initLinear
import com.dalrivio.veflow.R
import com.dalrivio.veflow.apply.TextStyleCache
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.config.CategoryConfig
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.bean.data.SubtitleInfo
import com.dalrivio.veflow.bean.info.StyleInfo
import com.dalrivio.veflow.bean.info.SubtitleUndo
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.helper.DragHelper
import com.dalrivio.veflow.listener.SortCategoryCallback
import com.dalrivio.veflow.ui.adapter.FragmentPagerAdapter
import com.dalrivio.veflow.ui.adapter.TitleAdapter
import com.dalrivio.veflow.ui.fragment.BaseFlowFragment
import com.dalrivio.veflow.ui.fragment.viewModel
import com.dalrivio.veflow.viewmodel.SubtitleViewModel
import java.io.IOException
import kotlinx.android.synthetic.main.flow_fragment_subtitle_bubble.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 气泡页面
 */
class BubbleFragment : BaseFlowFragment(), SortCategoryCallback {
    /**
     * 标题
     */
    private lateinit var titleAdapter: TitleAdapter

    /**
     * 多页面
     */
    private var pagerAdapter: FragmentPagerAdapter? = null

    /**
     * Taken from the activity's ViewModelProvider, so items and selectedInfo outlive this
     * fragment's view and are seen by other fragments of the same activity.
     */
    private val subtitleViewModel: SubtitleViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SubtitleViewModel::class.java)
    }

    companion object {
        /**
         * 获取一个气泡页面实例
         *
         * @return 气泡页面
         */
        @JvmStatic
        fun newInstance(): BubbleFragment {
            return BubbleFragment()
        }
    }

    /**
     * 创建页面
     *
     * @param sortList 分类列表
     */
    private fun setupPager(sortList: List<Sort>) {
        // With no sorts, no pager adapter is created and pagerAdapter stays null, so its later
        // calls are skipped.
        if (sortList.isEmpty()) {
            return
        }
        val categoryConfig = CategoryConfig(false, false, true, false, 5, true)
        pagerAdapter = FragmentPagerAdapter(childFragmentManager, sortList, this, lifecycle, categoryConfig)
        viewpager.adapter = pagerAdapter
        // Keeps up to two pages on each side of the current one alive.
        viewpager.offscreenPageLimit = 2
        viewpager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            /**
             * 页面改变
             *
             * @param position 对应的下标
             */
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // A swipe updates the title highlight here, and a title click sets both the pager
                // and the highlight, so the two stay in step either way.
                titleAdapter.position = position
                rvSort.scrollToPosition(position)
                pagerAdapter?.updateAdjacentFragments(position)
            }
        })
    }

    /**
     * 创建标题
     */
    private fun setupTitles() {
        titleAdapter = TitleAdapter(subtitleViewModel.items)
        titleAdapter.setOnItemClickListener { _, _, position ->
            viewpager.setCurrentItem(position, true)
            titleAdapter.position = position
        }
        rvSort.initLinear(titleAdapter, requireContext(), 0)
    }

    /**
     * 选中当前的项
     */
    private fun selectCurrentItem() {
        // Skips the work if setupTitles has not yet created the adapter.
        if (::titleAdapter.isInitialized) {
            // Posted so it runs after pending pager updates, such as a freshly set adapter.
            viewpager.post {
                val selected = subtitleViewModel.selectedInfo.value
                var index: Int
                if (selected != null) {
                    val id = selected.styleInfo?.sort?.id
                    titleAdapter.selectById(id)
                    // The index is whatever position selectById left on the adapter, so the pager
                    // follows the title list.
                    index = titleAdapter.position
                    rvSort.scrollToPosition(index)
                    viewpager.setCurrentItem(index, false)
                } else {
                    // With no selected subtitle, the first sort is shown.
                    index = 0
                    titleAdapter.position = index
                    rvSort.scrollToPosition(index)
                    viewpager.setCurrentItem(index, false)
                }
                pagerAdapter?.pauseFragments()
            }
        }
    }

    /**
     * 创建Undo
     *
     * @param name 当前Undo名称
     * @return Undo
     */
    private fun createUndo(name: String, modify: Boolean = false): SubtitleUndo? {
        //已经初始化并且不是修改模式下，就不在重复记录
        val isInit = isInitialized
        // The first call always takes a snapshot and sets isInitialized. Later calls return null
        // unless modify is true, so a second style change in a row hands null to recordAndSave.
        if (isInit && !modify) {
            return null
        }
        //克隆原有文字气泡数据
        val list: MutableList<SubtitleInfo> = ArrayList()
        for (info in viewModel.getDraft().subtitleList) {
            // Each entry goes through onCopy instead of sharing the draft's own objects.
            list.add(info.onCopy())
        }
        isInitialized = true
        return SubtitleUndo(name, list)
    }

    /**
     * 应用气泡
     *
     * @param styleInfo 气泡信息
     */
    private fun applyStyleInternal(styleInfo: StyleInfo) {
        // With no selected subtitle, nothing is parsed or applied.
        val selectedInfo = subtitleViewModel.selectedInfo.value ?: return
        // Style parsing runs on IO. When the style has no network file name, the bundled sample
        // zip path is used.
        lifecycleScope.launch(Dispatchers.IO) {
            //1.设置样式
            TextStyleCache.parseStyle(
                CachePathManager.getSubtitlePath(
                    styleInfo.networkData?.file ?: "text_sample.zip"
                ), styleInfo
            )
            // The undo snapshot and all caption changes happen on the main thread, after parsing
            // has finished.
            withContext(Dispatchers.Main) {
                //2.记录undo
                val undo = createUndo(getString(R.string.flow_undo_replace) + " " + getString(R.string.flow_menu_subtitle))
                //3.取消字幕监听事件
                val dragHelper = DragHelper
                // The old receiver is removed before the bubble changes. Only the non-autosize
                // branch passes a new receiver to cutoverCaption, and the autosize branch just
                // refreshes the drag view.
                dragHelper.unregisteredCaptionReceiver()
                //4.应用样式
                selectedInfo.setBubble(styleInfo)
                //5.自适应应用
                if (selectedInfo.captionExtObject.isAutoSize) {
                    //自适应应用，只需要更新
                    selectedInfo.captionExtObject.refresh(true, false)
                    dragHelper.refreshDragView()
                } else {
                    selectedInfo.captionExtObject.cutoverCaption(dragHelper.createCaptionReceiver())
                }
                //6.重置
                pagerAdapter?.pauseFragments()
                //7.undo
                viewModel.recordAndSave(undo)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_subtitle_bubble
    }

    override fun initViews() {
        val config = FlowSdkInit.getFlowConfig()
        //创建标题
        setupTitles()

        // Any change of the selected subtitle moves the titles and the pager to that subtitle's
        // sort.
        subtitleViewModel.selectedInfo.observe(viewLifecycleOwner) { subtitleInfo: SubtitleInfo? ->
            this@BubbleFragment.selectCurrentItem()
        }
        subtitleViewModel.textSubtitles.observe(viewLifecycleOwner, { result: Result<List<Sort>> ->
            val sortList = result.getOrNull()
            if (sortList != null) {
                // On success, the copied list becomes the view model's items before the pager is
                // built. On failure, the exception text is shown as a toast.
                val items = ArrayList(sortList)
                subtitleViewModel.setItems(items)
                this@BubbleFragment.setupPager(items)
                this@BubbleFragment.selectCurrentItem()
            } else {
                showToast(result.exceptionOrNull().toString())
            }
        })

        val items = subtitleViewModel.items
        // Reuses sorts that are already loaded instead of requesting them again.
        if (items.isNotEmpty()) {
            setupPager(items)
            selectCurrentItem()
        } else {
            // The config's minimum subtitle version is passed as a string.
            subtitleViewModel.refresh(config.minVerSubtitle.toString())
        }
    }

    /**
     * The sort argument is ignored. The result is the selected subtitle's style network id, or
     * null when nothing is selected.
     */
    override fun getSortTitle(sort: Sort?): String? {
        val selected = subtitleViewModel.selectedInfo.value
        return if (selected != null) {
            selected.styleInfo?.networkData?.id
        } else null
    }

    /**
     * A category is reported visible only when its unzipped folder passes
     * CachePathManager.isValid.
     */
    override fun isCategoryVisible(sort: Sort, category: CategoryInfo): Boolean {
        val filePath = CachePathManager.getSubtitlePath(category.url)
        return CachePathManager.isValid(filePath)
    }

    override fun selectCategory(sort: Sort, category: CategoryInfo, position: Int) {
        val filePath = CachePathManager.getSubtitlePath(category.url)
        // Already unpacked styles are applied at once. Otherwise the downloaded zip is unpacked
        // first.
        if (CachePathManager.isValid(filePath)) {
            applyStyleInternal(StyleInfo(sort, category.networkData))
        } else {
            val zipPath = category.downPath
            // Without a target folder or a zip path there is nothing to unpack, so only an error
            // toast is shown.
            if (filePath == null || zipPath == null) {
                showToast(getString(R.string.flow_unknown_error))
                return
            }
            // Unzipping runs on IO and the style is applied afterwards. On IOException the error
            // is logged and shown, and no style is applied.
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    FileUtils.unzip(zipPath, filePath)
                    withContext(Dispatchers.Main) {
                        // applyStyleInternal launches its own IO coroutine, so parsing runs after
                        // this switch back to Main.
                        applyStyleInternal(StyleInfo(sort, category.networkData))
                    }
                } catch (e: IOException) {
                    DebugLog.log(e, "Unzip")
                    // The partly unpacked folder is removed after a failed unzip.
                    FileUtils.deleteAll(filePath)
                    withContext(Dispatchers.Main) {
                        showToast(getString(R.string.flow_unknown_error))
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Page fragments held by the adapter are cleared once the view is gone. The adapter is
        // rebuilt when initViews runs again.
        pagerAdapter?.clearFragments()
    }

}

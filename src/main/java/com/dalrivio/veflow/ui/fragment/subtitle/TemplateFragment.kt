/*
 * Shows subtitle template categories as a horizontal title list kept in step with a ViewPager2 of
 * category pages, and applies a chosen template to the editing draft. Template lists come from the
 * activity-scoped SubtitleTemplateViewModel: a LiveData result builds the pager, or a list already
 * held by the view model is reused without a refresh. When a page reports a category pick through
 * SortCategoryCallback, the template package is unzipped on the IO dispatcher if its cache path is
 * not valid. The template then either creates a new subtitle or replaces the selected one's
 * template, and an undo is recorded. The view model's selectedInfo decides which title and page
 * are shown after data arrives.
 */
package com.dalrivio.veflow.ui.fragment.subtitle

import android.graphics.PointF
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.common.helper.initLinear
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.bean.data.SubtitleExtInfo
import com.dalrivio.veflow.bean.info.SubtitleExtUndo
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.helper.DragHelper
import com.dalrivio.veflow.listener.SortCategoryCallback
import com.dalrivio.veflow.ui.adapter.FragmentPagerAdapter
import com.dalrivio.veflow.ui.adapter.TitleAdapter
import com.dalrivio.veflow.ui.fragment.BaseFlowFragment
import com.dalrivio.veflow.ui.fragment.viewModel
import com.dalrivio.veflow.viewmodel.SubtitleTemplateViewModel
import kotlinx.android.synthetic.main.flow_fragment_subtitle_template_list.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 字幕模板 Fragment
 */
class TemplateFragment : BaseFlowFragment(), SortCategoryCallback {

    companion object {
        @JvmStatic
        fun newInstance() = TemplateFragment()
    }

    /**
     * Scoped to the activity, so the instance is shared with other fragments of that activity and
     * keeps items and selectedInfo after this fragment's view is destroyed.
     */
    private val templateViewModel: SubtitleTemplateViewModel by lazy {
        ViewModelProvider(requireActivity())[SubtitleTemplateViewModel::class.java]
    }

    private lateinit var mTitleAdapter: TitleAdapter
    /**
     * Stays null until a non-empty list reaches setupPager, so every use goes through a safe call.
     */
    private var pagerAdapter: FragmentPagerAdapter? = null

    /**
     * Assigned in initView from the layout's views; restoreSortPosition reads these lateinit
     * fields, so they must be set before it runs.
     */
    private lateinit var mViewPager: ViewPager2
    private lateinit var mRvSort: RecyclerView

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_subtitle_template_list
    }

    override fun initViews() {
        val config = FlowSdkInit.getFlowConfig()

        // Order matters: initView sets mViewPager and mRvSort, and setupTitleAdapter creates
        // mTitleAdapter before any page callback or restore can read them.
        initView()
        setupTitleAdapter()
        templateViewModel.selectedInfo.observe(viewLifecycleOwner, Observer { info ->
            restoreSortPosition()
        })
        // On failure the loading view stays visible and shows the exception text; its reload
        // callback refreshes again.
        templateViewModel.templates.observe(viewLifecycleOwner, Observer { result ->
            val items = result.getOrNull()
            if (items != null) {
                // The received items are copied into a new ArrayList, and that copy is what the
                // view model stores and the pager uses.
                val list = ArrayList(items)
                templateViewModel.setItems(list)
                setupPager(list)
                restoreSortPosition()
                loading.visibility = View.GONE
            } else {
                loading.visibility = View.VISIBLE
                loading.loadError("${result.exceptionOrNull()}")
            }
        })

        // When the view is recreated and the view model still holds categories, they are reused
        // and no request is made; otherwise a refresh is sent with the configured minimum subtitle
        // version as text.
        val items = templateViewModel.items
        if (items.size > 0) {
            setupPager(items)
            restoreSortPosition()
            loading.visibility = View.GONE
        } else {
            templateViewModel.refresh("${config.minVerSubtitle}")
        }
    }

    private fun setupPager(sortList: List<Sort>) {
        // With an empty list the pager gets no adapter.
        if (sortList.isEmpty()) return

        pagerAdapter = FragmentPagerAdapter(childFragmentManager, sortList, this, lifecycle)
        viewpager.adapter = pagerAdapter
        // Keeps two pages on each side of the current one alive.
        viewpager.offscreenPageLimit = 2
        viewpager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // A swipe moves the title highlight and title scroll to the same index and lets the
            // adapter update the neighbouring pages.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                mTitleAdapter.position = position
                rvSort.scrollToPosition(position)
                pagerAdapter?.updateAdjacentFragments(position)
            }
        })
    }

    private fun setupTitleAdapter() {
        // Titles are built from the same list the pager uses, so title position n matches page n.
        mTitleAdapter = TitleAdapter(templateViewModel.items)
        mTitleAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // Animated paging also fires onPageSelected, which sets the same position again.
                viewpager.setCurrentItem(position, true)
                mTitleAdapter.position = position
            }
        })
        rvSort.initLinear(mTitleAdapter, requireContext(), 0)
    }

    private fun restoreSortPosition() {
        // Returns without action if the title adapter has not been created yet.
        if (!::mTitleAdapter.isInitialized) return
        // Posted so it runs after the current call returns, for example after setupPager has given
        // the pager its adapter.
        mViewPager.post {
            val info = templateViewModel.selectedInfo.value
            if (info != null) {
                // selectById updates mTitleAdapter.position, which is read next; the page jump has
                // no animation.
                mTitleAdapter.selectById(info.sort.id)
                val position = mTitleAdapter.position
                mRvSort.scrollToPosition(position)
                mViewPager.setCurrentItem(position, false)
            } else {
                // With nothing selected, the first category is shown.
                mTitleAdapter.position = 0
                mRvSort.scrollToPosition(0)
                mViewPager.setCurrentItem(0, false)
            }
        }
    }

    /**
     * Only the first call while isInitialized is false returns an undo: it stores copies made by
     * onCopy of every template entry in the draft and sets the flag. Later calls return null
     * unless modify is true. For example, the first template add returns a snapshot, and a second
     * add returns null.
     */
    private fun createUndo(name: String, modify: Boolean = false): SubtitleExtUndo? {
        if (isInitialized && !modify) return null

        val list = ArrayList<SubtitleExtInfo>()
        for (info in viewModel.draft.subtitleTemplateList) {
            list.add(info.onCopy())
        }
        isInitialized = true
        return SubtitleExtUndo(name, list)
    }

    private fun addSubtitleTemplate(
        sort: Sort,
        networkData: NetworkData
    ) {
        // Stays null when no listener is attached, so recordAndSave then receives null.
        var undo: SubtitleExtUndo? = null
        val info = templateViewModel.selectedInfo.value
        if (null == info) {
            // Nothing selected: add a new subtitle with this template
            val player = listener
            if (null != player) {
                undo = createUndo(getString(R.string.flow_undo_increase) + " " + getString(R.string.flow_menu_subtitle_template))
                val ext = SubtitleExtInfo(viewModel.draft.asp, sort, networkData)
                // A new caption has no place yet: it starts at the preview's centre, where apply()
                // then centres the template's box.
                ext.captionExtObject.setCenter(PointF(0.5f, 0.5f))
                ext.captionExtObject.setVirtualVideo(player.virtualVideo, player.virtualVideoView)
                viewModel.draft.subtitleTemplateList.add(ext)
                templateViewModel.setSelectedInfo(ext)

                DragHelper.setSubtitleExtInfo(ext)
                DragHelper.showSubtitleExtEdit()
                // The new caption spans the whole draft, from 0 to its duration.
                ext.captionExtObject.setTimeline(0f, viewModel.draft.duration)
                // The caption receiver is unregistered before apply runs off the main thread. Back
                // on the main thread, an auto-size caption is refreshed and the drag view redrawn;
                // otherwise the caption is switched onto the receiver.
                lifecycleScope.launch(Dispatchers.IO) {
                    DragHelper.unregisteredCaptionReceiver()
                    ext.apply()
                    withContext(Dispatchers.Main) {
                        if (ext.captionExtObject.isAutoSize) {
                            ext.captionExtObject.refresh(true, false)
                            DragHelper.refreshDragView()
                        } else {
                            ext.captionExtObject.cutoverCaption(DragHelper.captionReceiver)
                        }

                        pagerAdapter?.pauseFragments()
                    }

                    // Runs after the main-thread block ends. If an animation exists, the preview
                    // seeks to half the draft duration, for example 8000 becomes 4000.
                    if (ext.captionExtObject.existsAnimation() || ext.captionExtObject.captionItem.existsAnimation()) {
                        listener?.virtualVideoView?.seekTo(viewModel.draft.duration / 2)
                    }
                }
            }
        } else {
            // Replace the template of the selected subtitle. The undo is taken here on the main
            // thread, before the change and before recordAndSave below reads it.
            undo = createUndo(getString(R.string.flow_undo_replace) + " " + getString(R.string.flow_menu_subtitle_template))
            lifecycleScope.launch(Dispatchers.IO) {
                DragHelper.unregisteredCaptionReceiver()
                info.setTemplate(sort, networkData)

                withContext(Dispatchers.Main) {
                    if (info.captionExtObject.isAutoSize) {
                        info.captionExtObject.refresh(true, false)
                        DragHelper.refreshDragView()
                    } else {
                        info.captionExtObject.cutoverCaption(DragHelper.captionReceiver)
                    }

                    pagerAdapter?.pauseFragments()
                }
            }
        }

        // Runs straight away on the main thread, before either coroutine has finished applying the
        // template.
        viewModel.recordAndSave(undo)
    }

    private fun initView() {
        loading.setHideCancel(true)
        loading.setListener(object :
            com.lannovo.widget.loading.CustomLoadingView.OnCustomLoadingListener {
            override fun onCancel() {
                listener?.onCancel()
            }

            // Reload requests a refresh without the minimum version argument used by initViews.
            override fun reloadLoading(): Boolean {
                templateViewModel.refresh()
                return true
            }
        })
        loading.layoutParams.apply {
            // Fixes the loading view's height to the menu height dimension; assigning layoutParams
            // back applies the change.
            height = resources.getDimensionPixelSize(R.dimen.flow_two_menu_height)
            loading.layoutParams = this
        }
        loading.visibility = View.VISIBLE
        mViewPager = viewpager
        mRvSort = rvSort
    }

    override fun selectCategory(sort: Sort, category: CategoryInfo, position: Int) {
        val path = CachePathManager.getSubtitlePath(category.url)
        // A valid cached template is applied at once. Otherwise both a cache path and a download
        // path are needed: the package is unzipped on the IO dispatcher, and the template is then
        // added on the main thread.
        if (CachePathManager.isValid(path)) {
            addSubtitleTemplate(sort, category.networkData)
            return
        }

        val value = category.downPath
        if (null == path || null == value) {
            showToast(getString(R.string.flow_unknown_error))
            return
        }

        lifecycleScope.launch(Dispatchers.IO) {
            FileUtils.unzip(value, path)
            withContext(Dispatchers.Main) {
                addSubtitleTemplate(sort, category.networkData)
            }
        }
    }

    override fun getSortTitle(sort: Sort?): String? {
        // The sort argument is ignored: the result is the id of the selected subtitle's network
        // data, or null when nothing is selected.
        return templateViewModel.selectedInfo.value?.networkData?.id
    }

    override fun isCategoryVisible(sort: Sort, category: CategoryInfo): Boolean {
        val value = CachePathManager.getSubtitlePath(category.url)
        // A category counts as visible only when its cached template path passes isValid.
        return CachePathManager.isValid(value)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the base class has torn the view down, releasing the pages the adapter holds.
        pagerAdapter?.clearFragments()
    }
}

/*
 * Lists the categories of one sort in a grid or a horizontal row. A tap either hands the category
 * to a SortCategoryCallback or first fetches the category's resource. initViews binds the adapter,
 * observes categoryResult to rebuild the list, then calls refreshCategories. Fetches run through
 * DownloadManager or an asset copy, and both end in onSuccess or onFailure, which find the item
 * again in pendingDownloads by its cache key. The listener should be set before results arrive,
 * because visibility, selection and notification all consult it and are skipped while it is null.
 */
package com.dalrivio.veflow.ui.fragment

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvaza.base.lib.utils.CoreUtils
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.helper.argOrDefault
import com.dalrivio.common.helper.initLinear
import com.dalrivio.common.helper.initWithLayoutManager
import com.dalrivio.common.helper.requiredArg
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.config.CategoryConfig
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.listener.SortCategoryCallback
import com.dalrivio.veflow.ui.adapter.CategoryAdapter
import com.dalrivio.veflow.viewmodel.CategoryDataViewModel
import kotlinx.android.synthetic.main.flow_fragment_category.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.download.DownloadManager
import app.download.DownloadState
import app.download.DownloadStatus
import app.download.DownloadTask
import app.media.MediaUtils.makeCacheKey

/**
 * Shows the categories of one sort and downloads their resources when they are picked.
 */
class CategoryFragment : BaseFragment(), DownloadTask.DownloadListener {

    private var itemListener: SortCategoryCallback? = null
    private var adapter: CategoryAdapter? = null
    private val viewModel by lazy { ViewModelProvider(this)[CategoryDataViewModel::class.java] }

    /**
     * Items being fetched, keyed by the cache key built in startDownload. An entry is removed on
     * success, on failure or when the view is destroyed.
     */
    private val pendingDownloads = mutableMapOf<String, DownloadState>()

    private val config: CategoryConfig by argOrDefault(PARAM_CONFIG, CategoryConfig())
    private val sortArg: Sort? by requiredArg(PARAM_SORT)
    /**
     * Throws NullPointerException if the fragment was created without a sort argument; newInstance
     * always supplies one.
     */
    private val sort: Sort get() = sortArg!!

    override fun getLayoutId(): Int = R.layout.flow_fragment_category

    /**
     * Sets up the list and loads the categories of the current sort.
     */
    override fun initViews() {
        // Stored in the view model before anything else, because the observer, updateSelection and
        // notifyItemSelected all read the sort back from there.
        viewModel.selectedSort = sort

        setupRecyclerView()
        viewModel.categoryResult.observe(viewLifecycleOwner) { result ->
            val data = result.getOrNull()
            if (data != null) {
                val list = ArrayList<CategoryInfo>()
                // The optional "none" entry goes first and is marked downloaded, so tapping it
                // reaches notifyItemSelected without a fetch.
                if (config.isNone) {
                    val noneData = NetworkData(getString(R.string.flow_none))
                    val category = CategoryInfo(noneData).apply {
                        downStatue = DownloadStatus.DOWN_SUCCESS
                    }
                    list.add(0, category)
                }
                val currentSort = viewModel.selectedSort
                if (currentSort != null) {
                    // Categories the listener reports as visible for this sort are marked
                    // downloaded, so a tap selects them without fetching. With no listener the
                    // comparison with true fails and statuses stay as loaded.
                    data.forEach { categoryInfo ->
                        if (itemListener?.isCategoryVisible(
                                currentSort,
                                categoryInfo
                            ) == true
                        ) {
                            categoryInfo.downStatue = DownloadStatus.DOWN_SUCCESS
                        }
                        list.add(categoryInfo)
                    }
                } else {
                    list.addAll(data)
                }
                // The list is published before re-selecting, because the selection is looked up in
                // the new contents.
                viewModel.setCategoryInfos(list)
                updateSelection()
            } else {
                // A failed result is shown as its string form.
                showToast(result.toString())
            }
        }

        viewModel.refreshCategories()
    }

    /**
     * Configures RecyclerView behavior, layout managers, and click handling.
     */
    private fun setupRecyclerView() {
        adapter = CategoryAdapter(viewModel.categoryInfos, config)

        adapter?.let { categoryAdapter ->
            if (categoryAdapter.config.spanCount > 0) {
                rvCategory.initWithLayoutManager(
                    categoryAdapter,
                    GridLayoutManager(context, config.spanCount, RecyclerView.VERTICAL, false)
                )
            } else {
                rvCategory.initLinear(categoryAdapter, requireContext(), RecyclerView.HORIZONTAL)
            }
            categoryAdapter.setOnItemClickListener { _, _, position ->
                categoryAdapter.selectedPosition = position
                val item = categoryAdapter.getItem(position)
                // An item counts as ready when it is marked downloaded or when CachePathManager
                // accepts its local path. Otherwise the tap starts a fetch instead of notifying.
                if (item.downStatue == DownloadStatus.DOWN_SUCCESS
                    || CachePathManager.isValid(item.downPath)
                ) {
                    notifyItemSelected(item, position)
                } else {
                    startDownload(item)
                }
            }
        }
    }

    /**
     * Downloads the item's resource, copying it from the assets when the url points there.
     */
    private fun startDownload(item: CategoryInfo) {
        val ctx = context ?: return
        val url = item.url
        val fileKey = makeCacheKey(item.networkData.id, url)

        // DownloadManager decides whether a fetch may begin, and a missing target path also stops
        // it. Both checks come before any status changes.
        if (!DownloadManager.checkCanStart(ctx, item, fileKey)) return
        val targetPath = item.downPath ?: return

        // The item is marked and registered before the fetch starts, so the progress and
        // completion callbacks can find it by fileKey.
        item.downStatue = DownloadStatus.DOWN_ING
        adapter?.refreshItem(item)
        pendingDownloads[fileKey] = item

        if (url.startsWith("asset://")) {
            lifecycleScope.launch(Dispatchers.IO) {
                val isCopyDone = CoreUtils.assetRes2File(
                    ctx.assets, url.substring("asset://".length), targetPath
                )
                // Results are handed back on the main thread, where the adapter and
                // pendingDownloads are otherwise used.
                withContext(Dispatchers.Main) {
                    if (isCopyDone) {
                        onSuccess(fileKey, targetPath)
                    } else {
                        onFailure(fileKey, getString(R.string.common_download_fail))
                        showToast(getString(R.string.common_download_fail))
                    }
                }
            }
        } else {
            // Other urls go to a DownloadManager task that reports back through this fragment's
            // listener methods.
            DownloadManager.createTask(fileKey, url, targetPath, this).start()
        }
    }

    /**
     * Passes the picked category to the listener for the current sort.
     */
    private fun notifyItemSelected(data: CategoryInfo, position: Int) {
        // Without a selected sort there is nothing to report.
        val currentSort = viewModel.selectedSort ?: return
        itemListener?.selectCategory(
            currentSort,
            data,
            position
        )
    }

    /**
     * Selects the category the listener reports for the current sort and scrolls to it.
     */
    fun updateSelection() {
        // Selects the entry whose id the listener returns for the current sort, then scrolls to
        // it, or to the top when there is no adapter.
        adapter?.selectById(itemListener?.getSortTitle(viewModel.selectedSort))
        rvCategory?.scrollToPosition(adapter?.selectedPosition ?: 0)
    }

    /**
     * Scrolls the list to its first or last item.
     */
    fun scrollToEdge(end: Boolean) {
        val categoryAdapter = adapter ?: return
        rvCategory.scrollToPosition(
            if (end) categoryAdapter.data.size - 1
            else 0
        )
    }

    /**
     * Assigns the callback that receives events from this component.
     */
    fun setItemListener(itemListener: SortCategoryCallback) {
        this.itemListener = itemListener
    }

    /**
     * Marks the finished download as done and applies the item again if it is still selected.
     */
    override fun onSuccess(key: String, filePath: String) {
        // Only an item that is still registered is updated. The selected item is passed to the
        // listener again when its cache key, built from its id and file, equals the finished key.
        pendingDownloads[key]?.apply {
            downStatue = DownloadStatus.DOWN_SUCCESS
            adapter?.apply {
                val selectedItem = selectedItem
                if (selectedItem != null) {
                    val matchesCurrentSelection = makeCacheKey(
                        selectedItem.networkData.id,
                        selectedItem.networkData.file
                    ) == key
                    if (matchesCurrentSelection) {
                        notifyItemSelected(
                            selectedItem,
                            adapter?.selectedPosition ?: 0
                        )
                    }
                }
            }
            // Both branches end the same way: drop the entry and redraw the row with this key.
            pendingDownloads.remove(key)
            adapter?.refreshItemByKey(key)
            return
        }
        pendingDownloads.remove(key)
        adapter?.refreshItemByKey(key)
    }

    /**
     * Counts the failure and marks the download as failed.
     */
    override fun onFailure(key: String, msg: String) {
        pendingDownloads[key]?.apply {
            // failNum rises on every failure, including failed asset copies.
            failNum++
            downStatue = DownloadStatus.DOWN_FAIL
        }
        pendingDownloads.remove(key)
        adapter?.refreshItemByKey(key)
    }

    override fun onProgress(key: String, progress: Float) {
        // Progress is only stored; the row is not redrawn here.
        pendingDownloads[key]?.downloadProgress = progress
    }

    /**
     * Clears the adapter and the pending downloads along with the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the list state along with the view. Fetches still running then find no map entry
        // and a null adapter, so their onSuccess and onFailure calls change no list state.
        viewModel.clearCategories()
        adapter?.apply { data?.clear() }
        adapter = null
        pendingDownloads.clear()
    }

    companion object {
        /**
         * These keys are read back by the config and sortArg delegates; a missing config falls
         * back to a default CategoryConfig.
         */
        private const val PARAM_CONFIG = "categoryConfig"
        private const val PARAM_SORT = "sort"

        @JvmStatic
        /**
         * Creates a new fragment instance with the expected startup arguments.
         */
        fun newInstance(
            sort: Sort,
            config: CategoryConfig
        ): CategoryFragment {
            return CategoryFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(PARAM_CONFIG, config)
                    putParcelable(PARAM_SORT, sort)
                }
            }
        }
    }
}

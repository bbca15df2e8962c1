/*
 * Shows the filters of one sort as a horizontal list and reports a picked filter to a SortListener
 * once its file is on disk. The sort comes from the fragment arguments; the view model's
 * filtersData fills the shared filterList that the adapter displays. Clicking an item whose local
 * file is missing starts a download instead. The download callbacks then update that item's status
 * by its cache key and report it only if it is still the selected one.
 */
package com.dalrivio.camera.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrivio.camera.bean.NetworkDataItem
import com.dalrivio.camera.bean.Sort
import com.dalrivio.camera.ui.adapter.FilterAdapter
import com.dalrivio.camera.viewmodel.FilterViewModel
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.helper.initWithLayoutManager
import com.dalrivio.common.helper.requiredArg
import app.sdk.camera.R
import e.h.a.listener.SortListener
import e.h.a.util.StorageManager
import app.download.DownloadManager
import app.download.DownloadStatus
import app.download.DownloadTask
import app.media.MediaUtils

class FilterItemFragment : BaseFragment(), DownloadTask.DownloadListener {

    private val viewModel: FilterViewModel by lazy {
        ViewModelProvider(this)[FilterViewModel::class.java]
    }

    private val mSort: Sort? by requiredArg("sort")
    private lateinit var mFilterAdapter: FilterAdapter

    /**
     * 缓存正在下载的下载文件实体
     */
    private val downloadingFilters = mutableMapOf<String, NetworkDataItem>()

    override fun getLayoutId(): Int = R.layout.fragment_filter_item

    override fun getOptionalLayoutId(): Int = -1

    @SuppressLint("NotifyDataSetChanged")
    override fun initViews() {

        // With no sort, the adapter is never created, so updateSelectedPosition must only be
        // called after initViews ran with a sort.
        if (mSort == null) {
            return
        }

        initAdapter()

        viewModel.filtersData.observe(viewLifecycleOwner) { result ->
            result.getOrNull()?.let { data ->
                viewModel.filterList.clear()
                viewModel.filterList.addAll(data)
                mFilterAdapter.notifyDataSetChanged()
            }
        }

        // Runs after the observer is registered.
        mSort?.let { viewModel.selectSort(it) }
    }

    private fun initAdapter() {
        mFilterAdapter = FilterAdapter(viewModel.filterList)

        requireView().findViewById<RecyclerView>(R.id.rvMaterial).initWithLayoutManager(
            mFilterAdapter,
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false),
        )

        mFilterAdapter.setOnItemClickListener { _, _, position ->
            mFilterAdapter.setSelectedPosition(position)
            val filterInfo = mFilterAdapter.getItem(position)
            // A valid local file means the filter can be applied now; otherwise the click only
            // starts its download.
            if (StorageManager.isPathValid(filterInfo.localPath)) {
                notifyFilterSelected(filterInfo, position)
            } else {
                downloadFilter(filterInfo)
            }
        }
    }

    private fun notifyFilterSelected(itemData: NetworkDataItem, position: Int) {
        mSort?.let { itemListener?.onSortSelected(it, itemData, position) }
    }

    fun updateSelectedPosition(sort: Sort, selectedPosition: Int) {
        // A selection made on another sort clears this page's highlight: with mSort id 3 and sort
        // id 5, the position becomes -1.
        mFilterAdapter.setSelectedPosition(if (sort.id != mSort?.id) -1 else selectedPosition)
    }

    private fun downloadFilter(filterInfo: NetworkDataItem) {
        val context = context ?: return

        val filterUrl = filterInfo.url
        val key = MediaUtils.makeCacheKey(filterInfo.networkData.id, filterUrl)

        // If the download may not start, nothing changes and the item stays idle.
        val canStart = DownloadManager.checkCanStart(context, filterInfo, key)

        if (canStart) {
            filterInfo.downStatue = DownloadStatus.DOWN_ING
            mFilterAdapter.refreshItem(filterInfo)

            // Registered before start so the listener callbacks can find the item by the same key.
            downloadingFilters[key] = filterInfo

            val task = DownloadManager.createTask(key, filterUrl, filterInfo.localPath, this)
            task.start()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSuccess(key: String, filePath: String) {
        val info = downloadingFilters[key]
        if (null != info) {
            info.downStatue = DownloadStatus.DOWN_SUCCESS
            // Only a download matching the current selection is reported, so a file finishing
            // after the user moved on does not override the choice.
            val selectedFilter = mFilterAdapter.getSelectedItem()
            if (selectedFilter != null) {
                val keySelected = MediaUtils.makeCacheKey(selectedFilter.networkData.id, selectedFilter.networkData.file)
                if (keySelected == key) {
                    notifyFilterSelected(selectedFilter, mFilterAdapter.getSelectedPosition())
                }
            }

            downloadingFilters.remove(key)
            mFilterAdapter.removeDownloading(key)
        } else {
            // An unknown key is still cleared from the adapter's downloading state.
            downloadingFilters.remove(key)
            mFilterAdapter.removeDownloading(key)
        }
    }

    override fun onFailure(key: String, msg: String) {
        val info = downloadingFilters[key]
        if (null != info) {
            // The failure count grows on each failed attempt for that item.
            info.failNum++
            info.downStatue = DownloadStatus.DOWN_FAIL
        }
        downloadingFilters.remove(key)
        mFilterAdapter.removeDownloading(key)
    }

    override fun onProgress(key: String, progress: Float) {
        val info = downloadingFilters[key]
        if (null != info) {
            // Only the stored progress changes here; no adapter refresh is made.
            info.downloadProgress = progress
        }
    }

    /**
     * While null, selections are dropped silently by the safe call in notifyFilterSelected.
     */
    private var itemListener: SortListener? = null

    fun setItemListener(itemListener: SortListener) {
        this.itemListener = itemListener
    }

    companion object {
        @JvmStatic
        fun newInstance(sort: Sort): FilterItemFragment {
            val fragment = FilterItemFragment()
            val args = Bundle()
            // The key must match the one read by requiredArg for mSort.
            args.putParcelable("sort", sort)
            fragment.arguments = args
            return fragment
        }
    }

}

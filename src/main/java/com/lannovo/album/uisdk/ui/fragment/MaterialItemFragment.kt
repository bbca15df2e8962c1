/*
 * Shows one Sort's network materials in a four-column grid and reports a chosen item's local path
 * to a NameListener. Tapping an item with a valid local file reports it at once. Otherwise the
 * fragment starts a download, tracks the item by cache key, and receives the download callbacks
 * itself. Those callbacks update the item's status, progress or fail count, drop it from tracking
 * and refresh its row. A finished download is reported only if its item is still the selected one.
 */
package com.lannovo.album.uisdk.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lannovo.album.R
import com.lannovo.album.callback.NameListener
import com.lannovo.album.storage.StorageManager
import com.lannovo.album.uisdk.bean.NetworkImageItem
import com.lannovo.album.uisdk.bean.Sort
import com.lannovo.album.uisdk.ui.adapter.MaterialAdapter
import com.lannovo.album.uisdk.viewmodel.MaterialViewModel
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.helper.initWithLayoutManager
import com.dalrivio.common.helper.requiredArg
import app.download.DownloadManager
import app.download.DownloadStatus
import app.download.DownloadTask
import app.media.MediaUtils
import kotlin.jvm.JvmStatic

class MaterialItemFragment : BaseFragment(), DownloadTask.DownloadListener {

    companion object {
        @JvmStatic
        fun newInstance(sort: Sort): MaterialItemFragment {
            return MaterialItemFragment().apply {
                this.arguments = Bundle().apply {
                    putParcelable("sort", sort)
                }
            }
        }
    }

    /**
     * Lazy, so the view model is created on first use and scoped to this fragment; its
     * materialList backs the adapter.
     */
    private val viewModelLazy by lazy { ViewModelProvider(this).get(MaterialViewModel::class.java) }
    private val mSort: Sort? by requiredArg("sort")
    private var listener: NameListener? = null
    private lateinit var mMaterialAdapter: MaterialAdapter
    /**
     * Cache key to item for downloads in flight; startDownload adds entries, and onSuccess and
     * onFailure remove them.
     */
    private val downloadingItems = LinkedHashMap<String, NetworkImageItem>()

    override fun getLayoutId(): Int {
        return R.layout.album_fragment_material_item
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initViews() {
        // Without a sort, no adapter, observer or load is set up.
        if (mSort == null) return
        initAdapter()

        requireViewModel().materialsResult.observe(viewLifecycleOwner) { result ->
            val materialsList = result.getOrNull()
            // A failed result gives null here and leaves the shown list unchanged.
            if (materialsList != null) {
                // Cleared and refilled rather than replaced, since this list instance is the one
                // initAdapter handed the adapter.
                requireViewModel().materialList.clear()
                requireViewModel().materialList.addAll(materialsList)
                mMaterialAdapter.notifyDataSetChanged()
            }
        }
        mSort?.let { requireViewModel().loadMaterials(it) }
    }

    private fun requireViewModel() = viewModelLazy
    override fun getOptionalLayoutId(): Int {
        return -1
    }

    private fun initAdapter() {
        mMaterialAdapter = MaterialAdapter(requireViewModel().materialList)
        mMaterialAdapter.setOnItemClickListener { _, _, position ->
            mMaterialAdapter.setSelectedPosition(position)
            val clickItem = mMaterialAdapter.getItem(position)
            if (StorageManager.isPathValid(clickItem.localPath)) {
                notifySelected(clickItem)
                return@setOnItemClickListener
            }
            startDownload(clickItem)
        }

        val rvList = requireView().findViewById<RecyclerView>(R.id.rvMaterial)
        rvList.initWithLayoutManager(mMaterialAdapter, GridLayoutManager(context, 4))
    }

    private fun startDownload(info: NetworkImageItem) {
        val ctx = context ?: return
        val url = info.url
        val key = MediaUtils.makeCacheKey(info.networkData.baseUrl, url)
        val mgr = DownloadManager
        // When the manager refuses, the item's status is left untouched.
        if (!mgr.checkCanStart(ctx, info, key)) return

        // Status and map entry are set before the task starts so that every callback finds the
        // item.
        info.downStatue = DownloadStatus.DOWN_ING
        mMaterialAdapter.refreshItem(info)
        downloadingItems[key] = info
        mgr.createTask(key, url,  info.localPath, this).start()
    }

    private fun notifySelected(data: NetworkImageItem?) {
        if (mSort == null) return
        if (data == null) return
        data.localPath?.let { listener?.onNameChanged(it) }
    }

    fun setListener(listener: NameListener) {
        this.listener = listener
    }

    override fun onSuccess(key: String, filePath: String) {
        // An untracked key still gets its row refreshed.
        val info = downloadingItems[key] ?: kotlin.run {
            downloadingItems.remove(key)
            mMaterialAdapter.refreshItemByKey(key)
            return
        }
        info.downStatue = DownloadStatus.DOWN_SUCCESS
        val selected = mMaterialAdapter.getSelectedItem()
        if (selected != null) {
            val selectedKey = MediaUtils.makeCacheKey(selected.networkData.baseUrl, selected.networkData.url)
            // Only the currently selected item is reported, so finishing downloads from earlier
            // taps stay silent.
            if (selectedKey == key) notifySelected(selected)
        }
        downloadingItems.remove(key)
        mMaterialAdapter.refreshItemByKey(key)
    }

    override fun onFailure(key: String, msg: String) {
        downloadingItems[key]?.let { item ->
            item.failNum++
            item.downStatue = DownloadStatus.DOWN_FAIL
        }
        downloadingItems.remove(key)
        mMaterialAdapter.refreshItemByKey(key)
    }

    override fun onProgress(key: String, progress: Float) {
        // Progress for untracked keys is dropped, and the row is not refreshed here.
        downloadingItems[key]?.let { it.downloadProgress = progress }
    }
}

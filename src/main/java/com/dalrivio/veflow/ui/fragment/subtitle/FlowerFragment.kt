/*
 * Lets the user pick a flower text style for the selected subtitle from a five-column grid.
 * Category lists arrive through the shared SubtitleViewModel, are marked downloaded when their
 * extracted folder already exists, and get a "none" entry at the top before the adapter is
 * refreshed. Tapping an item either applies it at once or starts a download, and
 * onCategoryDownloaded applies the result. When no extracted copy exists, it unzips the archive on
 * the IO dispatcher first.
 */
package com.dalrivio.veflow.ui.fragment.subtitle

import android.annotation.SuppressLint
import android.text.TextUtils
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.common.helper.initWithLayoutManager
import com.dalrivio.veflow.R
import app.download.DownloadStatus
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.bean.info.FlowerInfo
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.ui.adapter.FlowerAdapter
import com.dalrivio.veflow.ui.fragment.BaseDownloadFragment
import com.dalrivio.veflow.viewmodel.SubtitleViewModel
import java.io.IOException
import kotlinx.android.synthetic.main.flow_fragment_subtitle_flower.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 字幕花字选择
 */
class FlowerFragment : BaseDownloadFragment() {
    /**
     * Scoped to the activity, so this fragment shares one SubtitleViewModel and its selected
     * caption with other fragments of that activity.
     */
    private val viewModel by lazy {
        ViewModelProvider(requireActivity()).get(SubtitleViewModel::class.java)
    }

    override fun getLayoutId() = R.layout.flow_fragment_subtitle_flower

    @SuppressLint("NotifyDataSetChanged")
    override fun initViews() {
        val groupHelper = FlowSdkInit.getFlowConfig()

        setupRecyclerView()
        // 选中字幕变化时同步选中项
        viewModel.selectedInfo.observe(viewLifecycleOwner) {
            selectCurrentCategory()
        }

        // A failed or null result only shows a toast: a blank base URL in the flow config gets its
        // own message, anything else the generic error.
        viewModel.textCategoryList.observe(viewLifecycleOwner) { result ->
            val list = result.getOrNull()
            if (list != null) {
                val categoryList = arrayListOf<CategoryInfo>()
                list.forEach {
                    // Items whose extracted flower folder is already valid are marked downloaded,
                    // so a tap applies them without downloading again.
                    if (isFileDownloaded(it)) it.downStatue = DownloadStatus.DOWN_SUCCESS
                    categoryList.add(it)
                }

                // 首位插入“无”选项
                val categoryInfo = CategoryInfo(NetworkData(getString(R.string.flow_none)))
                // Marked downloaded so a tap goes straight to onCategoryDownloaded and never
                // starts a download; index 0 is also the fallback selection when no caption is
                // selected.
                categoryInfo.downStatue = DownloadStatus.DOWN_SUCCESS
                categoryList.add(0, categoryInfo)

                viewModel.setTextCategories(categoryList)
                categoryAdapter.notifyDataSetChanged()
                selectCurrentCategory()
            } else if (TextUtils.isEmpty(groupHelper.baseUrl)) {
                showToast("Url is null")
            } else {
                showToast(getString(R.string.flow_unknown_error))
            }
        }

        // When the view model already holds categories, only the selection is restored; otherwise
        // resetTextSubtitleType is called and any new list arrives through the observer above.
        if (viewModel.textCategories.size > 0) {
            selectCurrentCategory()
        } else {
            viewModel.resetTextSubtitleType()
        }
    }

    private fun setupRecyclerView() {
        categoryAdapter = FlowerAdapter(viewModel.textCategories)
        categoryAdapter.setOnItemClickListener { _, _, position ->
            categoryAdapter.selectedPosition = position
            categoryAdapter.selectedItem?.let { data ->
                if (data.downStatue == DownloadStatus.DOWN_SUCCESS || CachePathManager.isValid(data.downPath)) {
                    onCategoryDownloaded(data)
                } else {
                    startDownload(data)
                }
            }
        }
        rvFlower.initWithLayoutManager(
            categoryAdapter,
            GridLayoutManager(requireContext(), GRID_SPAN_COUNT, RecyclerView.VERTICAL, false)
        )
    }

    private fun isFileDownloaded(data: CategoryInfo): Boolean {
        // 以解压后的资源目录判断是否已下载
        return CachePathManager.isValid(
            CachePathManager.getFlowerPath(data.networkData.file)
        )
    }

    private fun selectCurrentCategory() {
        if (isCategoryAdapterInitialized()) {
            // Posted to the list so the selection and scroll run after pending view work, against
            // the adapter's current items.
            rvFlower.post {
                (viewModel.selectedInfo.value)?.let { info ->
                    categoryAdapter.selectById(info.flower?.networkData?.id)
                } ?: run {
                    categoryAdapter.selectedPosition = 0
                }
                rvFlower
                    .scrollToPosition(categoryAdapter.selectedPosition)
            }
        }
    }

    override fun onCategoryDownloaded(data: CategoryInfo) {
        if (null == viewModel.selectedInfo.value)
            return
        val info = viewModel.selectedInfo.value!!
        // An id of "0" removes the flower style from the caption instead of applying one.
        if (data.networkData.id == "0") {
            // 清除花字
            info.setFlowerInfo(null)
            info.captionExtObject.refresh(false, false)
        } else {
            val flowerInfo = FlowerInfo(data.networkData)
            if (CachePathManager.isValid(flowerInfo.localPath)) {
                info.setFlowerInfo(flowerInfo)
                info.captionExtObject.refresh(false, false)
            } else {
                val zipPath = data.downPath
                // Extraction needs both the target folder and the archive path; without either,
                // only the generic error is shown.
                if (null == flowerInfo.localPath || null == zipPath) {
                    showToast(getString(R.string.flow_unknown_error))
                    return
                }
                // Unzips on the IO dispatcher inside the fragment's lifecycle scope and updates
                // the caption back on the main thread; an IOException is shown as a toast.
                this.lifecycleScope.launch(Dispatchers.IO) {
                    try {
                        FileUtils.unzip(zipPath, flowerInfo.localPath)
                        withContext(Dispatchers.Main) {
                            info.setFlowerInfo(flowerInfo)
                            info.captionExtObject.refresh(false, false)
                        }
                    } catch (e: IOException) {
                        withContext(Dispatchers.Main) {
                            showToast(e.toString())
                        }
                    }
                }
            }
        }
    }

    companion object {
        private const val GRID_SPAN_COUNT = 5

        @JvmStatic
        fun create(): FlowerFragment {
            return FlowerFragment()
        }
    }


}

/*
 * Lets the user pick a subtitle font from a grid and applies it to the caption currently selected
 * in the shared SubtitleViewModel. TtfViewModel loads the font categories, and the observer adds a
 * default-font entry at the front, stores the list and hides the loading view. A click either
 * applies a font at once or passes the item to startDownload. onCategoryDownloaded later copies
 * the downloaded file to the font's local path off the main thread, then applies it. Both view
 * models are scoped to the activity, so their state outlives this fragment.
 */
package com.dalrivio.veflow.ui.fragment.subtitle

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.common.helper.initWithLayoutManager
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.bean.data.TtfInfo
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.ui.adapter.TtfAdapter
import com.dalrivio.veflow.ui.fragment.BaseDownloadFragment
import com.dalrivio.veflow.viewmodel.SubtitleViewModel
import com.dalrivio.veflow.viewmodel.TtfViewModel
import app.download.DownloadStatus
import kotlinx.android.synthetic.main.flow_fragment_subtitle_ttf.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * 字幕字体选择
 */
class TtfFragment : BaseDownloadFragment() {
    private val subtitleViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SubtitleViewModel::class.java)
    }
    private val ttfViewModel by lazy {
        ViewModelProvider(requireActivity()).get(TtfViewModel::class.java)
    }

    companion object {
        @JvmStatic
        fun newInstance(): TtfFragment {
            return TtfFragment()
        }
    }

    /**
     * Redraws the selected caption after its font changes, and does nothing when there is no
     * selection or no caption object.
     */
    private fun refreshCaption() {
        subtitleViewModel.selectedInfo.value?.let {
            it.captionExtObject?.let {
                it.refresh(false, false)
            }
        }
    }

    /**
     * 选中当前字体
     */
    private fun selectCurrentItem() {
        // Guards against use before initView creates categoryAdapter.
        if (!isCategoryAdapterInitialized())
            return
        subtitleViewModel.selectedInfo.value?.apply {
            // A null font id is passed when the caption has no font set.
            categoryAdapter.selectById(ttfInfo?.networkData?.id)
            rvTtf.scrollToPosition(categoryAdapter.selectedPosition)
        }
    }

    private fun applyTtfInfo(info: TtfInfo?) {
        subtitleViewModel.selectedInfo.value?.apply {

            // A null info, or a non-default font whose local file is not valid, leaves the caption
            // unchanged.
            if (info != null) {
                // Id "0" clears both the stored font and the caption's font file.
                if (info.networkData.id == "0") {
                    this.ttfInfo = null
                    captionExtObject.captionItem?.setFontFile(null)
                    this@TtfFragment.refreshCaption()
                } else if (CachePathManager.isValid(info.localPath)) {
                    this.ttfInfo = info

                    captionExtObject.captionItem?.setFontFile(info.localPath)
                    this@TtfFragment.refreshCaption()
                }

            }

        }
    }

    private fun initView() {
        loading.setHideCancel(true)
        loading.setListener(object : com.lannovo.widget.loading.CustomLoadingView.OnCustomLoadingListener {
            override fun reloadLoading(): Boolean {
                ttfViewModel.refresh() //主动刷新
                return true
            }

            override fun onCancel() {

            }

        })

        categoryAdapter = TtfAdapter(ttfViewModel.items)
        categoryAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                categoryAdapter.apply {
                    // Setting selectedPosition first makes selectedItem return the clicked entry.
                    this.selectedPosition = position
                    selectedItem?.let {
                        // Only the id "0" entry or an item with a valid downloaded file is applied
                        // directly. Any other item starts a download that finishes in
                        // onCategoryDownloaded.
                        if (it.networkData.id == "0" || (CachePathManager.isValid(it.downPath))) {//默认字体或已下载
                            applyTtfInfo(TtfInfo(it.networkData))
                        } else {
                            this@TtfFragment.startDownload(it)
                        }
                    }
                }
            }
        })
        rvTtf.initWithLayoutManager(
            categoryAdapter,
            GridLayoutManager(context, 5, GridLayoutManager.VERTICAL, false)
        )
    }


    override fun onCategoryDownloaded(info: CategoryInfo) {
        info.downPath?.let { downPath ->
            lifecycleScope.launch(Dispatchers.IO) {
                val ttfInfo = TtfInfo(info.networkData)
                // The file is copied on the IO dispatcher, then applyTtfInfo runs on Main because
                // it changes the caption and redraws it. Nothing happens if either path is null.
                ttfInfo.localPath?.let { path ->
                    FileUtils.syncCopyFile(File(downPath), File(path), null)
                    withContext(Dispatchers.Main) {
                        this@TtfFragment.applyTtfInfo(ttfInfo)
                    }
                }
            }
        }

    }

    override fun getLayoutId(): Int = R.layout.flow_fragment_subtitle_ttf

    override fun initViews() {

        initView()
        // Keeps the highlighted font in step when a different caption becomes selected.
        subtitleViewModel.selectedInfo.observe(viewLifecycleOwner, {
            selectCurrentItem()
        })
        ttfViewModel.fontCategories.observe(viewLifecycleOwner, Observer { result ->
            result.getOrNull()?.toMutableList()?.apply {
                // A default-font entry is inserted at index 0 and marked as downloaded, so the
                // grid always starts with it.
                val ttfInfo = CategoryInfo(NetworkData("默认字体"))
                ttfInfo.downStatue = DownloadStatus.DOWN_SUCCESS
                this.add(0, ttfInfo)
                ttfViewModel.setItems(this)
                loading.visibility = View.GONE
                // Selection is re-run because the list that the id is looked up in has just
                // changed.
                this@TtfFragment.selectCurrentItem()
            } ?: run {
                loading.loadError(result.exceptionOrNull().toString())
                showToast(result.toString())

            }
        })
        // Fonts are fetched only when the shared list is empty, so reopening the fragment reuses
        // fonts already loaded.
        if (ttfViewModel.items.size <= 0) {
            ttfViewModel.refresh() //主动刷新
        }
        this.selectCurrentItem()

    }
}

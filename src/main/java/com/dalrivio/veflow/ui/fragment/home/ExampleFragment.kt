/*
 * Shows example templates in a two-column grid, fed by HomeViewModel's category result, and turns
 * a tapped template into a local draft. Tapping goes through openDraft: if the template zip is
 * missing it is copied from assets or fetched with DownloadManager, and the fragment's listener
 * callbacks update pendingDownloads (keyed by the cache name) and the adapter. If the zip exists,
 * startDownloadLoop unzips it on Dispatchers.Default, recovers and re-saves the draft JSON, stores
 * it through BackupViewModel and hands the new id to the host's OnDraftListener. The isDownloading
 * flag keeps two unpacks from overlapping.
 */
package com.dalrivio.veflow.ui.fragment.home

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.alvaza.base.lib.utils.CoreUtils
import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.helper.initWithLayoutManager
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.CloudDraft
import com.dalrivio.veflow.bean.ProjectDraft
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.bean.info.DraftCloudInfo
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.listener.OnDraftListener
import com.dalrivio.veflow.ui.adapter.ExampleDraftAdapter
import com.dalrivio.veflow.viewmodel.BackupViewModel
import com.dalrivio.veflow.viewmodel.HomeViewModel
import app.download.DownloadManager
import app.download.DownloadState
import app.download.DownloadStatus
import app.download.DownloadTask
import app.media.fileExists
import app.media.fileNotExists
import app.media.MediaUtils.makeCacheKey as generateCacheName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart

/**
 * 概述：示例草稿列表
 */
class ExampleFragment : BaseFragment(), DownloadTask.DownloadListener {

    companion object {
        @JvmStatic
        fun newInstance(): ExampleFragment {
            return ExampleFragment().apply {
            }
        }
    }

    /**
     * Scoped to the activity, so the category list outlives this fragment's view and is shared
     * with other fragments of the same activity; lazy defers requireActivity until first use after
     * attach.
     */
    private val homeViewModel: HomeViewModel by lazy {
        ViewModelProvider(requireActivity())[HomeViewModel::class.java]
    }

    private val backupViewModel: BackupViewModel by lazy {
        ViewModelProvider(requireActivity())[BackupViewModel::class.java]
    }

    private var navigator: OnDraftListener? = null

    private lateinit var draftAdapter: ExampleDraftAdapter
    private var emptyView: View? = null
    private var emptyPrompt: String? = null
    /**
     * Time of the last accepted item click, used for the 1500 ms debounce in setupAdapter.
     */
    private var lastClickTime: Long = 0
    /**
     * True while the unpack flow runs; cleared in onCompletion whether it ends normally, fails or
     * is cancelled.
     */
    private var isDownloading = false

    /**
     * 下载中的模板
     */
    private val pendingDownloads = LinkedHashMap<String, DownloadState>()

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_draft
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initViews() {
        // Set only when the host implements OnDraftListener; otherwise draft ids are not
        // forwarded.
        if (requireContext() is OnDraftListener) {
            navigator = requireContext() as OnDraftListener
        }
        setupAdapter()
        emptyPrompt = getString(R.string.flow_example_none)
        lifecycleScope.launch {
            // Observing with viewLifecycleOwner ties the observer to the view, so it is removed
            // when the view is destroyed.
            homeViewModel.categoryResult.observe(viewLifecycleOwner, Observer<Result<List<CategoryInfo>>> { result ->
                if (result != null) {
                    if (result.isSuccess) {
                        // A success holding a null list skips this block and falls through to the
                        // generic empty prompt below.
                        result.getOrNull()?.let {
                            emptyView?.visibility = View.GONE
                            it.forEach { info ->
                                if (isDownloaded(info)) {
                                    // Templates already on disk are marked done before the
                                    // refresh, so the grid shows them as downloaded without a new
                                    // download.
                                    info.downStatue = DownloadStatus.DOWN_SUCCESS
                                }
                            }
                            homeViewModel.setCategories(it)
                            draftAdapter.notifyDataSetChanged()
                            return@Observer
                        }
                    } else {
                        // Falls back to result.toString() when the exception carries no message.
                        emptyPrompt = result.exceptionOrNull()?.message ?: result.toString()
                        showEmpty()
                        return@Observer
                    }
                }
                // Reached for a null result or a successful result with a null list.
                emptyPrompt = getString(R.string.flow_example_none)
                showEmpty()
            })
        }
        // Requests a load only when nothing is cached, so a recreated view reuses the categories
        // already in the view model.
        if (homeViewModel.getCategories().size == 0) homeViewModel.resetCategoryTrigger()
    }

    /**
     * 开始下载
     */
    private fun startDownload(info: CategoryInfo) {
        val context = context ?: return
        val url = info.url
        // The same id-and-url key is rebuilt in openDraft to tell whether this template is already
        // being fetched.
        val key = generateCacheName(info.networkData.id, url)
        if (!DownloadManager.checkCanStart(context, info, key)) return
        // Without a destination path the item is left untouched and not tracked as pending.
        val downPath = info.downPath ?: return
        info.downStatue = DownloadStatus.DOWN_ING
        pendingDownloads[key] = info
        draftAdapter.refreshItem(info)
        if (url.startsWith("asset://")) {
            lifecycleScope.launch(Dispatchers.Default) {
                val copied = CoreUtils.assetRes2File(context.assets, url.substring(8), downPath)
                // Switching to Main makes the asset branch report through the same callbacks as a
                // network download, which touch the adapter.
                withContext(Dispatchers.Main) {
                    if (copied) onSuccess(key, downPath) else onFailure(key, "asset copy failed")
                }
            }
        } else {
            DownloadManager.createTask(key, url, downPath, this).start()
        }
    }

    /**
     * 下载完成
     */
    override fun onSuccess(key: String, filePath: String) {

        // remove returns the tracked state only for a key this fragment started; only then is it
        // marked done and possibly opened.
        pendingDownloads.remove(key)?.let { state ->
            draftAdapter.refreshItemByKey(key)
            state.downStatue = DownloadStatus.DOWN_SUCCESS
            draftAdapter.getSelectedItem()?.let { info ->
                val videoKey = generateCacheName(info.networkData.id, info.networkData.file)
                // Opens the selected item only when the finished key equals the key built from its
                // networkData.file.
                if (videoKey == key) openDraft(info)
            }
            return
        }
        pendingDownloads.remove(key)
        // The adapter is refreshed even for a key that was not tracked.
        draftAdapter.refreshItemByKey(key)
    }

    /**
     * 下载失败
     */
    override fun onFailure(key: String, msg: String) {
        // The failure count and status are written before the entry is removed, so a later tap on
        // openDraft can start a new download.
        pendingDownloads[key]?.let { state ->
            state.failNum++
            state.downStatue = DownloadStatus.DOWN_FAIL
        }
        pendingDownloads.remove(key)
        draftAdapter.refreshItemByKey(key)
    }

    override fun onProgress(key: String, progress: Float) {
        // Only stores the value; no adapter refresh happens here.
        pendingDownloads[key]?.downloadProgress = progress
    }

    private fun showEmpty() {
        // A ViewStub can be inflated only once, so the inflated view is cached and later calls
        // just make it visible again.
        if (emptyView == null) emptyView = requireView().findViewById<ViewStub>(R.id.draftNone).inflate()
        else emptyView?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.tvPrompt)?.text = emptyPrompt
    }

    private fun setupAdapter() {
        draftAdapter = ExampleDraftAdapter(homeViewModel.getCategories())

        val rv = requireView().findViewById<RecyclerView>(R.id.rvDraft)
        // Two-column vertical staggered grid.
        rv.initWithLayoutManager(draftAdapter, StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL))
        draftAdapter.setOnItemClickListener { _, _, position ->
            if (System.currentTimeMillis() - lastClickTime < 1500) {
                return@setOnItemClickListener
            }
            lastClickTime = System.currentTimeMillis()
            draftAdapter.setCheckedPosition(position)
            openDraft(draftAdapter.getItem(position))
        }
    }

    /**
     * 判断模板是否已下载：模板目录或下载文件存在即可
     */
    private fun isDownloaded(draft: CategoryInfo): Boolean {
        // Either the unpacked template directory or the downloaded zip is enough to count as
        // downloaded.
        CachePathManager.getTemplatePath(draft.networkData.file, 0L)?.let {
            if (fileExists(it)) {
                return true
            }
        }
        val downPath = draft.downPath
        if (downPath != null && fileExists(downPath)) {
            return true
        }
        return false
    }

    /**
     * 开启草稿
     */
    private fun openDraft(info: CategoryInfo) {
        // The DraftCloudInfo built here supplies downPath, the zip location used to decide between
        // downloading and unpacking.
        val draft = DraftCloudInfo(
            CloudDraft(
                FlowSdkInit.APP_KEY,
                FlowSdkInit.flowConfig.uuid,
                info.networkData.id,
                info.networkData.ufid,
                info.networkData.name,
                info.networkData.cover,
                info.networkData.file,
                info.networkData.duration.toString(),
                info.networkData.updatetime,
                info.networkData.updatetime
            )
        )

        val downPath = draft.downPath ?: return
        val key = generateCacheName(info.networkData.id, info.url)
        // A tap on a template whose download is still pending is ignored, so repeated taps do not
        // start duplicate downloads.
        if (pendingDownloads.containsKey(key)) return
        if (fileNotExists(downPath)) {
            startDownload(info)
        } else {
            startDownloadLoop(draft)
        }
    }

    /**
     * 解压并恢复草稿，随后回传预估备份大小
     */
    private fun startDownloadLoop(draft: DraftCloudInfo) {
        // Also skips the unpack while isPaused is set, so no loading view or navigation starts in
        // that state.
        if (isDownloading || isPaused) return
        isDownloading = true
        lifecycleScope.launch {
            flow {
                // With no template path the flow emits only the -1 sentinel, which dismisses the
                // loading view.
                val templatePath = CachePathManager.getTemplatePath(draft.cloudDraft.file, 0L)
                if (templatePath != null) {
                    // Clears the old template directory before unzipping so stale files from an
                    // earlier unpack are not mixed in.
                    FileUtils.deleteAll(templatePath)
                    try {
                        FileUtils.unzip(draft.downPath, templatePath)
                        val projectDraft = ProjectDraft.recoverDraftJson(templatePath)
                        projectDraft.draft.author = FlowSdkInit.flowConfig.uuid
                        projectDraft.draft.updateTime = System.currentTimeMillis()
                        projectDraft.draft.cloudTime = System.currentTimeMillis()
                        projectDraft.saveDraftJson()
                        // The id returned for the stored draft is the value later passed to
                        // navigator.openDraft.
                        val draftId = backupViewModel.insertProjectDraft(projectDraft)
                        emit(draftId)
                        delay(1000)
                        // The -1 sentinel follows the draft id after one second; negative
                        // values dismiss the loading view, non-negative ones go to
                        // navigator.openDraft.
                        emit(-1L)
                    } catch (e: Exception) {
                        // Rethrowing lets the catch operator below dismiss the loading view.
                        throw e
                    }
                } else emit(-1L)
            }.flowOn(Dispatchers.Default)
                .onStart { showLoading() }
                .onCompletion { isDownloading = false }
                .catch { dismissLoading() }
                .collect { data ->
                    if (data < 0) dismissLoading()
                    else navigator?.openDraft(data)
                }
        }
    }


}

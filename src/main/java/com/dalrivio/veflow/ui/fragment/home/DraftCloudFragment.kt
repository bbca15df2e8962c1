/*
 * Shows the user's cloud drafts in a pull-to-refresh list and lets each one be downloaded,
 * reopened or deleted. initViews wires the refresh gesture and the list, then observes the backup
 * view model's cloud draft result, marks entries whose files already exist as downloaded, stores
 * the list and syncs the ids into the home view model. Tapping an item opens it when its
 * downloaded file is present, or else starts a download or asset copy. The DownloadListener
 * callbacks find the item again through the cache key held in downloadingInfos, update its status
 * and open it on success.
 */
package com.dalrivio.veflow.ui.fragment.home

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.download.DownloadManager
import app.download.DownloadStatus
import app.download.DownloadTask
import app.media.MediaUtils
import app.media.fileExists
import com.alvaza.base.lib.utils.CoreUtils
import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.helper.initLinear
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.info.DraftCloudInfo
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.cache.MediaHelper
import com.dalrivio.veflow.entry.FlowConfig
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.helper.DraftPackager
import com.dalrivio.veflow.listener.OnDraftListener
import com.dalrivio.veflow.ui.adapter.CloudDraftAdapter
import com.dalrivio.veflow.viewmodel.BackupViewModel
import com.dalrivio.veflow.viewmodel.HomeViewModel
import com.dalrivio.veflow.widget.dialog.SelectDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The fragment passes itself as the listener to the download tasks it creates and calls the same
 * callbacks for asset copies, so every result arrives through onSuccess, onFailure and onProgress
 * below.
 */
class DraftCloudFragment : BaseFragment(), DownloadTask.DownloadListener {

    companion object {
        @JvmStatic
        fun newInstance(): DraftCloudFragment {
            return DraftCloudFragment()
        }
    }

    private lateinit var adapter: CloudDraftAdapter
    /**
     * Maps the cache key built from a draft's ubid and url to the item being fetched, because the
     * callbacks receive only the key; entries are removed on success or failure.
     */
    private val downloadingInfos: MutableMap<String, DraftCloudInfo> = mutableMapOf()
    /**
     * Kept so a second tap on the more button is ignored while the dialog is open, and so onSelect
     * can dismiss it.
     */
    private var dialog: SelectDialog? = null

    override fun getLayoutId(): Int = R.layout.flow_fragment_draft_cloud

    private val homeViewModel: HomeViewModel by lazy {
        ViewModelProvider(requireActivity()).get(HomeViewModel::class.java)
    }
    private val backupViewModel: BackupViewModel by lazy {
        ViewModelProvider(requireActivity()).get(BackupViewModel::class.java)
    }
    private var draftListener: OnDraftListener? = null
    /**
     * Read once when the fragment is created; its uuid identifies the user for the first fetch and
     * for deletes, while the refresh gesture reads the config again.
     */
    private val flowConfig: FlowConfig = FlowSdkInit.getFlowConfig()

    @SuppressLint("NotifyDataSetChanged")
    override fun initViews() {
        // The open callback is only wired when the host context implements OnDraftListener;
        // otherwise restoring a draft does not open it.
        if (requireContext() is OnDraftListener) {
            draftListener = requireContext() as OnDraftListener
        }

        initView()
        setupRecyclerView()

        promptText = getString(R.string.flow_draft_cloud_none)
        showEmptyView()

        // Each result stops the refresh spinner first; a success with data rebuilds the list,
        // while a success with null data or a failure shows the exception message, or the result's
        // string form when there is none, in the empty view.
        backupViewModel.cloudDraftResult.observe(viewLifecycleOwner, Observer { result ->
            val swipe = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe)
            swipe.setRefreshing(false)

            if (result.isSuccess) {
                result.getOrNull()?.let { data ->
                    val list = ArrayList<DraftCloudInfo>()
                    data.forEach {
                        // Items whose file already exists locally are marked as downloaded so that
                        // a tap opens them instead of fetching them again.
                        if (isDownloaded(it)) {
                            it.downStatue = DownloadStatus.DOWN_SUCCESS
                        }
                        list.add(it)
                    }
                    homeViewModel.syncCloudIds(list)
                    backupViewModel.setCloudDrafts(list)
                    // The adapter was created over backupViewModel.cloudDrafts, so a full redraw
                    // is used after the list is replaced.
                    adapter.notifyDataSetChanged()
                    if (list.isNotEmpty()) {
                        emptyView?.visibility = View.GONE
                    } else {
                        promptText = getString(R.string.flow_draft_cloud_none)
                        showEmptyView()
                    }
                } ?: run {
                    promptText = result.exceptionOrNull()?.message ?: result.toString()
                    showEmptyView()
                }
            } else {
                promptText = result.exceptionOrNull()?.message ?: result.toString()
                showEmptyView()
            }
        })

        // Fetches only when the activity-scoped view model holds no drafts yet, so a recreated
        // view reuses the kept list; the refresh gesture always fetches.
        if (backupViewModel.cloudDrafts.isEmpty()) {
            backupViewModel.postUuid(flowConfig.uuid)
        }
    }

    private fun setupRecyclerView() {
        adapter = CloudDraftAdapter(backupViewModel.cloudDrafts)
        val recycler = requireView().findViewById<RecyclerView>(R.id.rvDraft)
        recycler.initLinear(adapter, requireContext(), RecyclerView.VERTICAL)
        adapter.addChildClickViewIds(R.id.btnMore)

        adapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.btnMore) {
                val item = adapter.data[position]
                showOptionsDialog(item)
            }
        }

        // The draft opens only when it has a download path, the file exists and its status is
        // DOWN_SUCCESS; in any other case, including a failed earlier download, a new download
        // starts.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.data[position]
            val playPath = item.downPath
            if (playPath != null && fileExists(playPath) && item.downStatue == DownloadStatus.DOWN_SUCCESS) {
                openDraft(item)
            } else {
                startDownload(item)
            }
        }
    }

    /**
     * Text for the empty view, set before each showEmptyView call.
     */
    private var promptText: String = ""
    /**
     * Null until the stub is first inflated; a ViewStub can be inflated only once, so later calls
     * just make the inflated view visible again.
     */
    private var emptyView: View? = null

    private fun showEmptyView() {
        if (emptyView == null) {
            val stub = requireView().findViewById<ViewStub>(R.id.draftNone)
            emptyView = stub.inflate()
        } else {
            emptyView?.visibility = View.VISIBLE
        }

        // Looked up after the stub is inflated, so the prompt is set whether the view was just
        // created or reused.
        val tvPrompt = view?.findViewById<TextView>(R.id.tvPrompt)
        tvPrompt?.text = promptText
    }

    private fun isDownloaded(draft: DraftCloudInfo): Boolean {
        // The draft counts as downloaded when either the template path derived from its title and
        // update time or its download path exists; a null path from either source skips that
        // check.
        val playPath = CachePathManager.getTemplatePath(draft.cloudDraft.title, MediaHelper.timeStringToMillis(draft.cloudDraft.updatetime))
        if (playPath != null && fileExists(playPath)) {
            return true
        } else {
            val downPath = draft.downPath
            if (downPath != null && fileExists(downPath)) {
                return true
            }
        }
        return false
    }

    private fun startDownload(info: DraftCloudInfo) {
        val ubid = info.cloudDraft.ubid
        val url = info.url

        val cacheKey = MediaUtils.makeCacheKey(ubid, url)
        // Nothing happens when checkCanStart refuses or when the draft has no download path.
        if (DownloadManager.checkCanStart(requireContext(), info, cacheKey)) {
            val saveFile = info.downPath ?: return
            // Status, row and map entry are set before the copy or download starts, so a callback
            // that comes back at once finds the item.
            info.downStatue = DownloadStatus.DOWN_ING
            adapter.refreshItem(info)
            downloadingInfos[cacheKey] = info
            if (url.startsWith("asset://")) {
                // Bundled drafts are copied from the assets instead of being downloaded
                lifecycleScope.launch(Dispatchers.IO) {
                    val copied = CoreUtils.assetRes2File(
                        requireContext().assets,
                        url.substring("asset://".length),
                        saveFile
                    )
                    // The result is reported on the main thread because the callbacks redraw
                    // adapter rows and may open the draft.
                    withContext(Dispatchers.Main) {
                        if (copied) onSuccess(cacheKey, saveFile) else onFailure(cacheKey, "asset copy failed")
                    }
                }
            } else {
                val task = DownloadManager.createTask(cacheKey, url, saveFile, this)
                task.start()
            }
        }
    }

    private fun openDraft(draft: DraftCloudInfo) {
        // Does nothing while the fragment is paused, so a download that finishes in the background
        // does not open the draft.
        if (isPaused) return
        showLoading()
        lifecycleScope.launch(Dispatchers.IO) {
            // The restore target uses the same title and update time path that isDownloaded
            // checks; when it is null, loading is dismissed on the main thread and nothing opens.
            val outPath = CachePathManager.getTemplatePath(draft.cloudDraft.title, MediaHelper.timeStringToMillis(draft.cloudDraft.updatetime)) ?: run {
                withContext(Dispatchers.Main) { dismissLoading() }
                return@launch
            }
            val draftPath = draft.downPath
            if (draftPath != null) {
                // Given the downloaded package, the output path and the ubid, it reports either a
                // draft id, passed to the host's openDraft, or an error message shown as a toast.
                DraftPackager.restoreDraftPackage(
                    draftPath,
                    outPath,
                    draft.cloudDraft.ubid,
                    { draftId -> 
                        draftListener?.openDraft(draftId)
                        // The loading dialog stays up for 1000 ms after opening before it is
                        // dismissed.
                        lifecycleScope.launch {
                            delay(1000)
                            dismissLoading()
                        }
                    },
                    { err ->
                        dismissLoading()
                        showToast(err)
                    }
                )
            } else {
                dismissLoading()
                showToast("path is null")
            }
        }
    }

    private fun showOptionsDialog(draft: DraftCloudInfo) {
        // Ignores a new request while the dialog is still showing.
        if (dialog?.isShowing == true) return

        val options = mutableListOf<SelectDialog.SelectOption>()

        // Each option is added only when its icon resolves; onSelect maps position 0 to delete and
        // 1 to download.
        ContextCompat.getDrawable(requireContext(), R.drawable.flow_ic_home_delete)?.let { drawable ->
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            options.add(SelectDialog.SelectOption(getString(R.string.flow_menu_delete), drawable))
        }

        ContextCompat.getDrawable(requireContext(), R.drawable.flow_ic_draft_upload)?.let { drawable ->
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            options.add(SelectDialog.SelectOption(getString(R.string.flow_menu_down), drawable))
        }

        dialog = SelectDialog.Builder(requireContext())
            .setOption(options)
            .setCancelable(true)
            .setCanceledOnTouchOutside(true)
            .setListener(object : SelectDialog.OnClickSelectListener {
                override fun onSelect(position: Int) {
                    dialog?.dismiss()
                    when (position) {
                        0 -> { // Delete
                            // The delete result is observed with the fragment as owner; on success
                            // the row is removed, the empty view appears when no rows remain and
                            // the remaining ids are synced to the home view model.
                            backupViewModel.deleteDraft(flowConfig.uuid, draft.cloudDraft.ubid).observe(this@DraftCloudFragment, Observer { result ->
                                if (result.isSuccess) {
                                    adapter.remove(draft)
                                    if (adapter.data.size <= 0) {
                                        showEmptyView()
                                    }
                                    homeViewModel.syncCloudIds(adapter.data)
                                } else {
                                    showToast(getString(R.string.flow_cloud_draft_delete_error))
                                }
                            })
                        }
                        1 -> { // Download
                            // The current local copy is removed before the download starts again.
                            FileUtils.deleteAll(draft.downPath)
                            startDownload(draft)
                        }
                    }
                }
            })
            .create()
        dialog?.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initView() {
        val swipe = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe)
        swipe.setOnRefreshListener {
            // Pulling to refresh always fetches again, even when drafts are already loaded.
            backupViewModel.postUuid(FlowSdkInit.getFlowConfig().uuid)
        }
    }

    override fun onSuccess(key: String, filePath: String) {
        // For a tracked key the item is marked downloaded and opened at once; in either case the
        // key is dropped and its row redrawn.
        val info = downloadingInfos[key]
        if (info != null) {
            info.downStatue = DownloadStatus.DOWN_SUCCESS
            openDraft(info)
            downloadingInfos.remove(key)
            adapter.refreshItemByKey(key)
        } else {
            downloadingInfos.remove(key)
            adapter.refreshItemByKey(key)
        }
    }

    override fun onFailure(key: String, msg: String) {
        val info = downloadingInfos[key]
        // failNum becomes one more than before, for example 2 becomes 3; a null failNum becomes 0,
        // and an untracked key changes nothing.
        info?.failNum = info?.failNum?.plus(1) ?: 0
        info?.downStatue = DownloadStatus.DOWN_FAIL
        downloadingInfos.remove(key)
        adapter.refreshItemByKey(key)
    }

    override fun onProgress(key: String, progress: Float) {
        // Progress is only stored on the item; no row is redrawn here.
        val info = downloadingInfos[key]
        info?.downloadProgress = progress
    }
}

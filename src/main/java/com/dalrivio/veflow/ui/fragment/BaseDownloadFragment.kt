package com.dalrivio.veflow.ui.fragment

import androidx.lifecycle.lifecycleScope
import app.download.DownloadManager
import app.download.DownloadState
import app.download.DownloadStatus
import app.download.DownloadTask
import app.media.MediaUtils
import com.alvaza.base.lib.utils.CoreUtils
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.ui.adapter.BaseCategoryAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 下载片段基类，提供素材下载和状态管理功能
 */
abstract class BaseDownloadFragment : BaseFlowFragment(), DownloadTask.DownloadListener {
    /**
     * 分类适配器，用于显示和管理素材分类
     */
    protected lateinit var categoryAdapter: BaseCategoryAdapter

    /**
     * 正在下载的分类映射表，键为缓存键，值为下载状态信息
     */
    private val downloads = LinkedHashMap<String, DownloadState>()

    /**
     * 启动分类素材下载
     * @param item 要下载的分类信息
     */
    fun startDownload(item: CategoryInfo) {
        // A fragment with no context returns here without changing any state.
        val ctx = context ?: return
        val url = item.url
        val downKey = MediaUtils.makeCacheKey(item.networkData.id, url)
        val dm = DownloadManager
        if (dm.checkCanStart(ctx, item, downKey)) {
            // With no target path the method returns before the status or map is touched, so the
            // item stays as it was.
            val path = item.downPath ?: return
            item.downStatue = DownloadStatus.DOWN_ING
            categoryAdapter.refreshItem(item)
            // The item is registered before work starts, so every callback can find it by downKey.
            downloads[downKey] = item
            if (url.startsWith("asset://")) {
                // assets 内的素材直接复制到目标路径，完成后回到主线程通知
                lifecycleScope.launch(Dispatchers.IO) {
                    val assets = ctx.assets
                    val copied = CoreUtils.assetRes2File(
                        assets,
                        url.substring(8),
                        path
                    )
                    // Switch back to the main thread, because the callbacks touch the adapter.
                    withContext(Dispatchers.Main) {
                        if (copied) {
                            onSuccess(downKey, path)
                        } else {
                            onFailure(downKey, "asset copy failed")
                        }
                    }
                }
            } else {
                // This fragment is passed as the listener, so the task reports back through
                // onSuccess, onFailure and onProgress.
                dm.createTask(downKey, url, path, this).start()
            }
        }
    }

    /**
     * 检查分类适配器是否已初始化
     * @return 如果分类适配器已初始化返回true，否则返回false
     */
    fun isCategoryAdapterInitialized(): Boolean = ::categoryAdapter.isInitialized

    /**
     * 下载成功回调
     * @param key 缓存键
     * @param filePath 下载后的文件路径
     */
    override fun onSuccess(key: String, filePath: String) {
        val ds = downloads[key]
        if (null != ds) {
            ds.downStatue = DownloadStatus.DOWN_SUCCESS
            // Only the selected item is passed to onCategoryDownloaded, and only when its key,
            // built from its id and file, equals the finished key.
            val info = categoryAdapter.selectedItem
            if (null != info) {
                val k = MediaUtils.makeCacheKey(info.networkData.id, info.networkData.file)
                if (k == key) {
                    onCategoryDownloaded(info)
                }
            }
            // The row is refreshed after the entry is removed, so the adapter sees the final
            // status.
            downloads.remove(key)
            categoryAdapter.refreshItemByKey(key)
        } else {
            downloads.remove(key)
            categoryAdapter.refreshItemByKey(key)
        }
    }

    /**
     * 当分类素材下载完成时回调
     * @param info 下载完成的分类信息
     */
    abstract fun onCategoryDownloaded(info: CategoryInfo)

    /**
     * 视图销毁时调用，取消所有下载任务并清理资源
     */
    override fun onDestroyView() {
        super.onDestroyView()
        categoryAdapter.data.clear()
        downloads.clear()
        // This cancels every task held by the shared DownloadManager, so no callback reaches the
        // destroyed view.
        DownloadManager.cancelAll()
    }

    /**
     * 下载失败回调
     * @param key 缓存键
     * @param msg 错误信息
     */
    override fun onFailure(key: String, msg: String) {
        val ds = downloads[key]
        if (null != ds) {
            // failNum grows by one with each failure. The entry is removed, so a retry adds it to
            // the map again.
            ds.failNum++;
            ds.downStatue = DownloadStatus.DOWN_FAIL
        }
        downloads.remove(key)
        categoryAdapter?.refreshItemByKey(key)
    }

    /**
     * 下载进度更新回调
     * @param key 缓存键
     * @param progress 下载进度
     */
    override fun onProgress(key: String, progress: Float) {
        // Progress only updates the stored value and does not refresh the row. Keys that are not
        // in the map are ignored.
        val ds = downloads[key]
        if (null != ds) {
            ds.downloadProgress = progress
        }
    }
}

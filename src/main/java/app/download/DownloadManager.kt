/*
 * Keeps a registry of download tasks by key, decides whether a new download may begin, and wraps
 * each caller's listener so that a task leaves the registry once it succeeds or fails. Callers run
 * checkCanStart, then createTask, then start the returned task themselves, because createTask only
 * registers the task.
 */
package app.download

import android.content.Context
import app.media.NetworkUtil
import com.lannovo.R

/**
 * 下载管理
 * tasks 不为空说明有下载任务
 *
 */
object DownloadManager {
    /**
     * Insertion-ordered and counts every registered task, including created tasks that have not
     * been started; the wrapper callbacks remove entries.
     */
    private val tasks = LinkedHashMap<String, DownloadTask>()

    fun createTask(
        key: String,
        url: String,
        localPath: String,
        listener: DownloadTask.DownloadListener
    ): DownloadTask {
        val task = DownloadTask(key, url, localPath, DownloadListenerWrapper(listener))
        // A second task with the same key replaces the map entry, and the earlier task is not
        // cancelled.
        tasks[key] = task
        return task
    }

    fun cancelAll() {
        for (task in tasks.values) {
            task.cancel()
        }
        // Disposing a subscription fires no listener callback, so the wrappers never remove these
        // entries and the map must be cleared here.
        tasks.clear()
    }

    /**
     * Checks run in order (network, state eligibility, a limit of 10 registered tasks, duplicate
     * key), and the first one that fails shows its toast and returns false; e.g. with 10 tasks
     * registered, a new key is still refused.
     */
    fun checkCanStart(context: Context, download: DownloadState, key: String): Boolean {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            var msg: String = context.getString(R.string.common_check_network)
            app.media.ToastHelper.show(context, msg)
            return false
        }
        if (!download.isCanDown()) {
            var msg: String = context.getString(R.string.common_many_failures_url_none)
            app.media.ToastHelper.show(context, msg)
            return false
        }
        if (tasks.size >= 10) {
            var msg: String = context.getString(R.string.common_many_downloads_currently)
            app.media.ToastHelper.show(context, msg)
            return false
        }
        if (tasks.containsKey(key)) {
            var msg: String = context.getString(R.string.common_downloading)
            app.media.ToastHelper.show(context, msg)
            return false
        }
        return true
    }

    private class DownloadListenerWrapper(private val listener: DownloadTask.DownloadListener) :
        DownloadTask.DownloadListener {
        override fun onSuccess(key: String, filePath: String) {
            listener.onSuccess(key, filePath)
            // The caller's listener runs first, so during its callback the task is still counted
            // as registered.
            tasks.remove(key)
        }

        override fun onFailure(key: String, msg: String) {
            listener.onFailure(key, msg)
            tasks.remove(key)
        }

        override fun onProgress(key: String, progress: Float) {
            listener.onProgress(key, progress)

        }
    }
}

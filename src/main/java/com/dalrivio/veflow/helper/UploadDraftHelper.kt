/*
 * Uploads a queue of draft backups to the cloud one entry at a time. submitBackups stores the list
 * and calls uploadNext, which picks the first WAIT or FAIL_AGAIN entry, packages its draft into a
 * zip and a cover on the IO dispatcher, then hands both files to uploadFiles. uploadFiles streams
 * them through DraftRepository, either updating an existing cloud draft or creating a new one.
 * markSuccess and markFailed clear the shared uploading flag and call uploadNext again, so the
 * queue advances itself. Progress and the current entry are published through uploadLiveData.
 */
package com.dalrivio.veflow.helper

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.asFlow
import app.media.NetworkUtil
import app.media.ToastHelper
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.info.BackupInfo
import com.dalrivio.veflow.bean.type.UploadStatue
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.viewmodel.draft.DraftRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.Source
import okio.source
import java.io.File

class UploadDraftHelper(val context: Context) : LifecycleObserver {
    private val draftSource: DraftRepository = FlowSdkInit.draftSource
    /**
     * Stays null until submitBackups runs; uploadNext returns silently while it is null.
     */
    private var backupList: MutableList<BackupInfo>? = null
    /**
     * With a SupervisorJob, one failed child coroutine does not cancel the other uploads, and
     * cancelling this job stops them all.
     */
    private val job = SupervisorJob()
    /**
     * No dispatcher is given, so a plain launch on this scope runs on Dispatchers.Default.
     */
    private val scope = CoroutineScope(job)
    /**
     * Holds null while idle and the active BackupInfo while its files are being sent.
     */
    private val uploadLiveData = MutableLiveData<BackupInfo?>(null)
    /**
     * Volatile because it is read and written from the IO, Default and packaging-callback threads.
     */
    @Volatile
    private var uploading: Boolean = false

    /**
     * Returns the mutable LiveData itself, so callers can observe it and can also post to it.
     */
    fun getUploadState(): MutableLiveData<BackupInfo?> {
        return uploadLiveData
    }

    private fun createRequestBody(file: File, info: BackupInfo): RequestBody {
        return object : RequestBody() {
            override fun contentType(): MediaType? = MultipartBody.FORM

            override fun contentLength(): Long = file.length()

            // Streams the file in 2 KB chunks and reports the upload progress after each one.
            override fun writeTo(sink: BufferedSink) {
                var source: Source? = null
                try {
                    // The zip and cover bodies both add to the same info.progress. For example, a
                    // 10000-byte zip and a 2000-byte cover reach a progress of 12000, which
                    // matches totalSize.
                    source = file.source()
                    val buf = Buffer()
                    var read: Long
                    // Each read returns up to 2048 bytes and returns -1 at end of file. Every
                    // chunk posts the entry, so observers see progress grow step by step.
                    while (source.read(buf, 2048).also { read = it } != -1L) {
                        sink.write(buf, read)
                        info.progress += read
                        uploadLiveData.postValue(info)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    source?.close()
                }
            }
        }
    }

    private fun checkNetwork(): Boolean {
        // When offline, this shows a toast and returns false, and the caller decides whether to
        // stop.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            val message = context.getString(R.string.common_check_network)
            ToastHelper.show(context, message)
            return false
        }
        return true
    }

    private fun markFailed(info: BackupInfo, msg: String) {
        info.uploadStatue = UploadStatue.FAIL
        info.errorMsg = msg
        uploading = false
        uploadLiveData.postValue(null)
        // The entry is now FAIL, which uploadNext does not pick again, so the queue moves on to
        // later entries.
        uploadNext()
    }

    private fun markSuccess(info: BackupInfo) {
        info.uploadStatue = UploadStatue.SUCCESS
        info.draft.cloudTime = System.currentTimeMillis()
        scope.launch {
            draftSource.updateDraft(info.draft)
        }
        // Removing the entry shrinks the list, so uploadNext reports completion once it is empty.
        backupList?.remove(info)
        uploading = false
        uploadLiveData.postValue(null)
        uploadNext()
    }

    // Starts the next waiting upload, or shows a summary toast when none is left.
    @Synchronized
    private fun uploadNext() {
        // This guard together with the Synchronized lock keeps at most one entry in flight.
        if (uploading) {
            return
        }

        val backupList = this.backupList ?: return
        if (backupList.isNotEmpty()) {
            for (info in backupList) {
                if (info.uploadStatue == UploadStatue.WAIT || info.uploadStatue == UploadStatue.FAIL_AGAIN) {
                    // Going offline stops the queue without changing any entry, and nothing
                    // restarts it until submitBackups is called again.
                    if (!checkNetwork()) {
                        uploading = false
                        return
                    }

                    // The flag is set before launching, so a re-entrant call returns at the guard.
                    uploading = true
                    scope.launch(Dispatchers.IO) {
                        DraftPackager.generateWebpCover(context, info.draft, { zip, cover ->
                            scope.launch {
                                uploadFiles(info, File(zip), File(cover))
                            }
                        }, { msg ->
                            markFailed(info, msg)
                        })
                    }
                    return
                }
            }
            // Reached when entries remain but none is WAIT or FAIL_AGAIN, for example when they
            // are all FAIL.
            scope.launch(Dispatchers.Main) {
                val message = context.getString(R.string.flow_upload_failed_prompt)
                ToastHelper.show(context, message)
            }
        } else {
            scope.launch(Dispatchers.Main) {
                val message = context.getString(R.string.flow_upload_completed)
                ToastHelper.show(context, message)
            }
        }
    }

    fun submitBackups(backupInfo: MutableList<BackupInfo>) {
        // Replaces the list even during an upload; the new list is read at the next uploadNext.
        this.backupList = backupInfo
        if (!uploading && backupInfo.isNotEmpty()) {
            if (checkNetwork()) {
                uploadNext()
            }
        }
    }

    private suspend fun uploadFiles(info: BackupInfo, backupZip: File, backupCover: File) {
        if (backupZip.exists() && backupCover.exists()) {
            info.progress = 0L
            // totalSize counts both files because both request bodies report progress into the
            // same field.
            info.totalSize = backupZip.length() + backupCover.length()
            info.uploadStatue = UploadStatue.UPLOAD
            uploadLiveData.postValue(info)

            // An entry only updates in place when it is flagged as an update and already has a
            // cloud id; otherwise a new cloud draft is created.
            if (info.update && info.draft.cloudId != null) {
                draftSource.updateCloudDraft(
                    FlowSdkInit.flowConfig.uuid,
                    info.draft.cloudId!!,
                    0f,
                    info.draft.name,
                    createRequestBody(backupZip, info),
                    createRequestBody(backupCover, info)
                ).asFlow().take(1).collect {
                    if (it.isSuccess) {
                        markSuccess(info)
                    } else {
                        // Once failNum is above 3, the cloud id is cleared, so a later attempt for
                        // this draft goes through uploadDraft.
                        if (info.failNum > 3) {
                            info.draft.cloudId = null
                        }
                        markFailed(info, it.toString())
                    }
                }
            } else {
                draftSource.uploadDraft(
                    FlowSdkInit.flowConfig.uuid,
                    0f,
                    info.draft.name,
                    createRequestBody(backupZip, info),
                    createRequestBody(backupCover, info)
                ).asFlow().take(1).collect {
                    if (it.isSuccess) {
                        // The id returned by the server is stored on the draft before markSuccess
                        // saves it locally.
                        it.getOrNull()?.let { id ->
                            info.draft.cloudId = id
                        }
                        markSuccess(info)
                    } else {
                        markFailed(info, it.toString())
                    }
                }
            }
        } else {
            markFailed(info, "zip or cover is null")
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Cancels every coroutine on the scope, and later launches on it do not run.
        job.cancel()
    }
}

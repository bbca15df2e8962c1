/*
 * Wraps the draft table and the cloud draft service in one class. Local reads hand back whatever
 * the draft DAO returns. Inserts switch to the IO dispatcher, while updates run in the caller's
 * context. Each cloud call returns a LiveData that runs its request on the IO dispatcher once
 * observed. A response code of 0 becomes a success result, and any other code or any thrown
 * exception becomes a failure. saveProject persists an edited project: it stamps the time,
 * optionally moves resources, writes the JSON, then updates the row.
 */
package com.dalrivio.veflow.viewmodel.draft

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.download.DownloadStatus
import com.dalrivio.veflow.bean.ProjectDraft
import com.dalrivio.veflow.bean.info.DraftCloudInfo
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.db.AppDatabase
import com.dalrivio.veflow.db.entity.Draft
import com.dalrivio.veflow.viewmodel.repository.CloudDraftRepository
import kotlin.comparisons.compareValues
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.RequestBody

class DraftRepository(
    private val dataBase: AppDatabase,
) {
    fun getAllDrafts(author: String) = dataBase.draftDao.getDraftAll(author)

    fun observeDraft(draftId: Long) = dataBase.draftDao.getDraftInfo(draftId)

    fun getDraft(draftId: Long) = dataBase.draftDao.queryDraftInfo(draftId)

    /**
     * Only the inner Draft row is stored; the rest of the ProjectDraft is not written here, and
     * the returned value is what the DAO insert returns.
     */
    suspend fun insertProjectDraft(draft: ProjectDraft): Long {
        return withContext(Dispatchers.IO) {
            dataBase.draftDao.insert(draft.draft)
        }
    }

    suspend fun insertDraft(draft: Draft): Long {
        return withContext(Dispatchers.IO) {
            dataBase.draftDao.insert(draft)
        }
    }

    /**
     * A null draft is silently ignored, so callers need not check for null before saving.
     */
    suspend fun updateDraftRecord(draft: ProjectDraft?) {
        if (draft != null) {
            coroutineScope {
                dataBase.draftDao.update(draft.draft)
            }
        }
    }

    suspend fun updateDraft(draft: Draft) {
        coroutineScope {
            dataBase.draftDao.update(draft)
        }
    }

    suspend fun saveProject(
        draft: ProjectDraft, updateTime: Boolean = true, moveResources: Boolean = false
    ) {
        // A draft with createTime of 0 or below is skipped entirely: no time stamp, no resource
        // move, no JSON and no row update.
        if (draft.draft.createTime > 0) {
            if (updateTime) {
                draft.draft.updateTime = System.currentTimeMillis()
            }
            // Resource moves into draft.draft.localpath happen before saveDraftJson and the row
            // update, so both run after the files have moved.
            if (moveResources) {
                // 移动美颜资源
                draft.filterLiquifyInfo.moveResource(draft.draft.localpath)
                for (info in draft.mosaicList) { // 移动马赛克资源
                    info.moveResource(draft.draft.localpath)
                }
            }
            // The JSON is written before the database record is updated.
            draft.saveDraftJson()
            updateDraftRecord(draft)
        }
    }

    suspend fun deleteDraftMusic(draft: Draft) {
        coroutineScope {
            dataBase.draftDao.deleteMusic(draft)
        }
    }

    /// 云草稿相关
    fun uploadDraft(
        uuid: String,
        fileSize: Float,
        name: String,
        zipName: RequestBody,
        cover: RequestBody
    ) = liveResult<String>(Dispatchers.IO) {
        val response = CloudDraftRepository.uploadDraft(
            uuid, fileSize, name, zipName, cover
        )
        if (response.code == 0) {
            // Success carries the ubid from the response data, while update and delete below carry
            // the response message instead.
            Result.success(response.data.ubid)
        } else
            Result.failure(RuntimeException("response status is ${response.code} and ${response.msg}"))
    }

    fun updateCloudDraft(
        uuid: String,
        ubid: String,
        fileSize: Float,
        name: String,
        zipName: RequestBody,
        cover: RequestBody
    ) = liveResult<String>(Dispatchers.IO) {
        val response = CloudDraftRepository.updateDraft(
            uuid, ubid, fileSize, name, zipName, cover
        )
        if (response.code == 0) {
            Result.success(response.msg)
        } else
            Result.failure(RuntimeException("response status is ${response.code} and ${response.msg}"))
    }

    fun deleteDraft(uuid: String, ubid: String) = liveResult<String>(Dispatchers.IO) {
        val response = CloudDraftRepository.deleteDraft(uuid, ubid)
        if (response.code == 0) {
            Result.success(response.msg)
        } else
            Result.failure(RuntimeException("response status is ${response.code} and ${response.msg}"))
    }

    fun fetchCloudDrafts(uuid: String) = liveResult<List<DraftCloudInfo>>(Dispatchers.IO) {
        val response = CloudDraftRepository.getDraft(uuid)
        if (response.code == 0) {
            val tmp = response.draftList.map {
                // Each item's updatetime is overwritten with its createtime, so the download key
                // and the sort below both use creation time.
                it.updatetime = it.createtime
                DraftCloudInfo(it).apply {
                    // The cache path is keyed by file name plus that time; for example, "a.zip"
                    // with 1700 gives "a.zip1700". A valid file there marks the draft as already
                    // downloaded.
                    downPath = CachePathManager.getDownloadPath(it.file + it.updatetime)
                    downStatue = if (CachePathManager.isValid(downPath)) {
                        DownloadStatus.DOWN_SUCCESS
                    } else DownloadStatus.DOWN_NONE
                }
            }.toMutableList()
            // 按时间降序排列
            if (tmp.size > 1) tmp.sortWith { d1, d2 ->
                compareValues(d2.cloudDraft.updatetime, d1.cloudDraft.updatetime)
            }
            // The list is newest first, so times 5, 9, 7 come out as 9, 7, 5. An empty list is
            // still a success.
            Result.success(tmp)
        } else
            Result.failure(RuntimeException("response status is ${response.code} and ${response.msg}"))
    }

    // 将挂起请求的结果包装为 LiveData，异常转为失败结果
    private fun <T> liveResult(context: CoroutineContext, block: suspend () -> Result<T>): LiveData<Result<T>> =
        liveData<Result<T>>(context) {
            // Any Exception from the block, such as a network error, becomes a failure, so each
            // run emits exactly one value.
            val result = try {
                block()
            } catch (e: Exception) {
                Result.failure(e)
            }
            emit(result)
        }
}

/*
 * Holds home screen state: the current draft, a draft list reread from the draft source whenever
 * draftTrigger is posted, template main categories fetched the same way through categoryTrigger,
 * and in-memory copies of both lists that callers fill. Deletions and database updates run as IO
 * coroutines in viewModelScope, so they are cancelled along with the ViewModel. syncCloudIds
 * checks the cached drafts against a cloud list, clears cloud ids the cloud no longer has, and
 * then posts a reload of the draft list.
 */
package com.dalrivio.veflow.viewmodel

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.bean.info.DraftCloudInfo
import com.dalrivio.veflow.db.entity.Draft
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.viewmodel.draft.DraftRepository
import com.dalrivio.veflow.viewmodel.draft.ResourceRepository
import kotlin.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 *@describe 主页viewmodel
 */
class HomeViewModel : ViewModel() {

    /**
     * 草稿数据源
     */
    private var draftSource: DraftRepository = FlowSdkInit.draftSource

    /**
     * 当前使用草稿
     */
    val currentDraft = MutableLiveData<Draft>()

    /**
     * 草稿列表的回调，通过该字段触发重新拉取数据库
     */
    private val draftTrigger: MutableLiveData<String> = MutableLiveData("0")

    /**
     * 缓存的草稿列表
     */
    private val drafts = arrayListOf<Draft>()

    /**
     * Each value posted to draftTrigger, a repeated "0" included, reruns getAllDrafts with the
     * uuid read from the flow config at that moment; the query runs only while draftList has an
     * active observer.
     */
    val draftList: LiveData<List<Draft>> = Transformations.switchMap(draftTrigger) { draftSource.getAllDrafts(FlowSdkInit.getFlowConfig().uuid) }

    /**
     * 模板分类，通过该字段触发拉取模板数据库
     */
    private val categoryTrigger = MutableLiveData("0")

    /**
     * 本地模板主分类列表
     */
    private val categories = arrayListOf<CategoryInfo>()

    /**
     * 订阅模板主分类列表，异常时通过result的onFailure回调
     */
    val categoryResult: LiveData<Result<List<CategoryInfo>>> = Transformations.switchMap(categoryTrigger, DraftListMapper.INSTANCE)

    /**
     * 订阅模板主分类列表转换的内部类
     */
    private class DraftListMapper private constructor() : Function<String, LiveData<Result<List<CategoryInfo>>>> {
        // One stateless instance is shared by every HomeViewModel, since the constructor is
        // private.
        companion object {
            val INSTANCE = DraftListMapper()
        }
        // Ignores the trigger value, so every trigger fetches the "flow_model_list" categories
        // again.
        override fun apply(input: String): LiveData<Result<List<CategoryInfo>>> {
            return ResourceRepository.fetchCategoriesByType("flow_model_list")
        }
    }

    /**
     * 缓存的草稿列表
     */
    fun getDrafts(): MutableList<Draft> = drafts

    /**
     * 本地模板主分类列表
     */
    fun getCategories(): MutableList<CategoryInfo> = categories

    /**
     * 刷新草稿dao的回调，重新获取草稿列表
     */
    fun resetDraftTrigger() {
        // postValue may be called off the main thread; several posts made before the main thread
        // runs collapse into one reload.
        draftTrigger.postValue("0")
    }

    /**
     * 设置当前草稿
     */
    fun setCurrentDraft(data: Draft?) {
        // Accepts null, which clears the current draft for observers.
        currentDraft.postValue(data)
    }

    /**
     * 删除本地草稿
     */
    fun deleteDraft(data: Draft) {
        viewModelScope.launch(Dispatchers.IO) {
            // Waits 500 ms before deleting; this method neither edits the cached drafts nor posts
            // draftTrigger.
            delay(500)
            draftSource.deleteDraftMusic(data)
            //删除草稿
            FileUtils.deleteAll(data.localpath)
        }
    }

    /**
     * 批量删除本地草稿
     */
    fun deleteDrafts(data: List<Draft>) {
        viewModelScope.launch(Dispatchers.IO) {
            delay(500)
            // After a single 500 ms wait, drafts are handled one by one in list order.
            data.forEach { draft ->
                draftSource.deleteDraftMusic(draft)
                //删除草稿
                FileUtils.deleteAll(draft.localpath)
            }
        }
    }

    /**
     * 重新拉取主分类列表
     */
    fun resetCategoryTrigger() {
        categoryTrigger.postValue("0")
    }

    /**
     * 更新本地草稿缓存
     */
    fun setDrafts(data: List<Draft>) {
        // Replaces the contents in place, so the list already returned by getDrafts is the same
        // object and shows the new data.
        drafts.clear()
        drafts.addAll(data)
    }

    /**
     * 更新本地主分类列表缓存
     */
    fun setCategories(data: List<CategoryInfo>) {
        categories.clear()
        categories.addAll(data)
    }

    /**
     * 同步云端草稿属性和本地缓存属性
     * 云端草稿删除后也需要更新本地缓存
     *
     * @param cloudDataList 云端草稿列表
     */
    fun syncCloudIds(cloudDataList: List<DraftCloudInfo>) {
        viewModelScope.launch {
            // Example: cached cloud ids A, null and B checked against cloud ubids [B] clear A,
            // skip the null draft and keep B; each draft scans the whole cloud list.
            drafts.forEach { localDraft ->
                //本地草稿包含云端id
                if (localDraft.cloudId == null) {
                    //若id为空
                    //跳过同步
                    return@forEach
                }
                var hasId = false
                for (cloudData in cloudDataList) {
                    if (cloudData.cloudDraft.ubid == localDraft.cloudId) {
                        hasId = true
                        //云端同步返回的草稿id和本地id一致
                        break
                    }
                }
                if (!hasId) {
                    //云端草稿中没有本地id
                    //将本地id清空并更新数据库
                    localDraft.cloudId = null
                    // The in-memory draft is changed first, then written through its own IO
                    // coroutine.
                    removeCloudDraft(localDraft)
                }
            }
            // Posts one reload of draftList after every cached draft has been checked.
            resetDraftTrigger()
        }
    }

    /**
     * 更新草稿本地属性至数据库
     */
    fun removeCloudDraft(draft: Draft) {
        viewModelScope.launch(Dispatchers.IO) {
            draftSource.updateDraft(draft)
        }
    }
}

/*
 * Serves as the single global entry point through which a host app sets up the SDK, manages
 * drafts, and starts editing, export and cleanup. init must run first, because it stores the
 * application context and builds the database and draft repository that the draft methods and
 * properties use. Suspend draft writes are moved onto the IO dispatcher before they reach
 * DraftRepository. The edit contracts and the resume-draft calls only work when appKeyIsInvalid
 * returns true. The current FlowConfig is shared state, and allDraft reads its uuid each time it
 * is accessed.
 */
package com.dalrivio.veflow.entry

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bumptech.glide.Glide
import com.alvaza.PECore
import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.veflow.R
import com.dalrivio.veflow.apply.EffectRegistry
import com.dalrivio.veflow.apply.ParticleConfigCache
import com.dalrivio.veflow.apply.SubtitleTemplateCache
import com.dalrivio.veflow.apply.TextStyleCache
import com.dalrivio.veflow.apply.WordFlowerCache
import com.dalrivio.veflow.bean.ProjectDraft
import com.dalrivio.veflow.bean.config.ExportConfig
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.db.AppDatabase
import com.dalrivio.veflow.db.entity.Draft
import com.dalrivio.veflow.helper.DraftPackager
import com.dalrivio.veflow.helper.DraftPreferences
import com.dalrivio.veflow.helper.FlowCallbackHolder
import com.dalrivio.veflow.helper.VideoExporter
import com.dalrivio.veflow.viewmodel.draft.DraftRepository
import app.download.DownloadManager
import app.effect.manager.FaceEffectManager
import app.media.ToastHelper
import app.setup.Bootstrap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 外部接入的入口类
 */
@SuppressLint("StaticFieldLeak")

object FlowSdkInit {

    /**
     * Set to true by the first init call so that later calls return at once; appKeyIsInvalid also
     * reads it.
     */
    private var isInitializer = false

    /**
     * Holds the application context rather than the caller's context, so the object can keep it
     * for the whole process.
     */
    lateinit var context: Context

    lateinit var draftSource: DraftRepository

    lateinit var dataBase: AppDatabase

    /**
     * Starts as a default-built config until the host replaces it through setFlowConfig.
     */
    private var mConfiguration: FlowConfig = FlowConfig.Builder().get()

    /**
     * Empty until init stores the key it is given.
     */
    var APP_KEY: String = ""

    fun getFlowConfig(): FlowConfig = mConfiguration

    /**
     * The JvmName lets Java callers see flowConfig(); without it, this getter and the explicit
     * getFlowConfig above would both compile to the same getFlowConfig() signature.
     */
    @get:JvmName("flowConfig")
    val flowConfig: FlowConfig get() = mConfiguration

    fun setFlowConfig(config: FlowConfig) {
        mConfiguration = config
    }

    /**
     * Returns true only when the CPU is supported, init has run and PECore accepts the app key.
     * The first two failures show a toast and return false; callers go ahead only on true.
     */
    private fun appKeyIsInvalid(): Boolean {
        if (!PECore.isSupportCPUArch()) {
            ToastHelper.show(context, context.getString(R.string.flow_not_support_cup_arch))
            return false
        }
        if (!isInitializer) {
            ToastHelper.show(context, "Sdk not initialized!")
            return false
        }
        return PECore.checkAppKey(context)
    }

    /**
     * sdk 初始化
     * @param context Context
     * @param appKey String
     * @param appSecret String
     * @param licenseKey String
     * @param callBack FlowSdkCustomizeCallBack?
     */
    fun init(
        context: Context, appKey: String = "", appSecret: String = "", licenseKey: String = "",
         callBack: FlowSdkCustomizeCallBack? = null
    ) {
        // The flag is set before any setup work, so a second call does nothing, even if the first
        // call passed a different key or callback.
        if (isInitializer) return
        isInitializer = true
        FlowSdkInit.context = context.applicationContext
        APP_KEY = appKey
        // Bootstrap gets the context as passed in, while everything after it uses the stored
        // application context.
        Bootstrap.init(context)
        //初始化数据库
        dataBase = AppDatabase.getDatabase(FlowSdkInit.context)
        //草稿数据仓库
        draftSource = DraftRepository(dataBase)
        // 缓存路径管理初始化
        CachePathManager.init(FlowSdkInit.context)
        //初始化自定义回调
        FlowCallbackHolder.setCallback(callBack)

    }

    /**
     * 退出时清理资源
     * @param context Context
     */
    fun onExitApp(context: Context) {
        PECore.recycle(false)
        Glide.get(context).clearMemory()
        EffectRegistry.clear()
        WordFlowerCache.clearCache()
        ParticleConfigCache.clear()
        EffectRegistry.clear()
        TextStyleCache.clear()
        SubtitleTemplateCache.clear()
        DownloadManager.cancelAll()
        FaceEffectManager.release()
    }


    /**
     * 查询某个草稿
     * @param id Long
     */
    fun queryDraft(id: Long): Draft? {
        // This call is not moved to another dispatcher, so it runs on the caller's thread.
        return draftSource.getDraft(id)
    }

    /**
     * 插入某个草稿箱
     * @param info Draft
     */
    suspend fun insertDraft(info: Draft): Long{
        // Returns the Long that the repository's insert produces.
        return withContext(Dispatchers.IO){
            draftSource.insertDraft(info)
        }
    }

    /**
     * 更新某个草稿
     * @param info Draft
     */
    suspend fun updateDraft(info: Draft) {
        withContext(Dispatchers.IO){
            draftSource.updateDraft(info)
        }
    }

    /**
     * 删除某个草稿
     * @param info Draft
     */
    suspend fun deleteDraft(info: Draft) {
        withContext(Dispatchers.IO){
            // Removes the record through the repository first, then deletes everything under the
            // draft's localpath.
            draftSource.deleteDraftMusic(info)
            FileUtils.deleteAll(info.localpath)
        }
    }

    /**
     * 获取Sdk在本地的所有草稿
     * @return LiveData<List<Draft>>
     */
    val allDraft: LiveData<List<Draft>>?
        get() = draftSource.getAllDrafts(mConfiguration.uuid)

    /**
     * 获取Sdk版本号
     * @return String?
     */
    val version: String
        get() = PECore.getVersionCode().toString()

    /**
     * uuid 传入合法草稿id ,可重复编辑草稿
     * @return 返回 FlowIDContracts::class 即可对草稿进行编辑。
     */
    val draftIdContracts: FlowIDContracts?
        get() {
            // Creates a new contract on each access when the check passes; otherwise returns null.
            if (appKeyIsInvalid()) {
                return FlowIDContracts()
            }
            return null
        }

    /**
     * 传入素材 uri，可跳转编辑界面
     * @return 返回 FlowPathContracts::class 即可对草稿进行编辑。
     */
    val draftPathContracts: FlowPathContracts?
        get() {
            return if (appKeyIsInvalid()) {
                FlowPathContracts()
            } else {
                null
            }
        }

    /**
     * 跳转到sdk 首页
     * @return 返回 FlowHomeContracts::class 即可直接跳转到首页
     */
    val homeContracts: FlowHomeContracts
        get() = FlowHomeContracts()

    /**
     * 备份草稿
     * @param context Context
     * @param info Draft
     * @param successCallback Function2<String, String, Unit>
     * @param failedCallback Function1<String, Unit>
     */
    suspend fun backupDraft(context: Context, info: Draft,
                            successCallback: (String, String) -> Unit,
                            failedCallback: (String) -> Unit) {
        DraftPackager.generateWebpCover(context, info, successCallback, failedCallback)
    }

    /**
     * 继续上次编辑
     * @return 未完成的草稿id，不可用时返回 -1
     */
    fun undoneDraft(): Long {
        if (appKeyIsInvalid()) {
            // Returns the stored draft id, or -1 when the check fails.
            return DraftPreferences.getDraftId()
        }
        return -1
    }

    /**
     * 取消继续编辑草稿id
     */
    fun cancelUndoneDraft() {
        if (appKeyIsInvalid()) {
            DraftPreferences.clearDraftId()
        }
    }

    /**
     * 导出视频
     * @param activity Activity
     * @param info Draft
     * @param watermark Boolean true 有水印 false 无水印
     * @param callBack FlowSdkExportCallBack?  成功 和 失败
     */
    suspend fun exportDraft(activity: Activity, info: Draft, watermark: Boolean = true, callBack: FlowSdkExportCallBack? = null) {
        // The draft JSON is recovered and its registrations restored before the exporter gets the
        // project.
        val projectDraft = ProjectDraft(info)
        projectDraft.recoverDraftJson()
        projectDraft.restoreRegistered()
        val ec = ExportConfig()
        ec.watermark = watermark
        // Only building and running the exporter are inside the try. Failures there reach onFail
        // as the exception's toString, and nothing is reported when callBack is null.
        try {
            val export = VideoExporter(activity, ec, projectDraft)
            val exportVideo = export.exportVideo()
            callBack?.onSuccess(exportVideo)
        } catch (e: Exception) {
            callBack?.onFail(e.toString())
        }
    }

    suspend fun upgradeDraft(draft: Draft): Boolean {
        val projectDraft = ProjectDraft(draft)
        projectDraft.recoverDraftJson()
        projectDraft.restoreRegistered()
        val upgrade = projectDraft.upgrade()
        // The passed Draft is saved only when upgrade reports true; the result is returned either
        // way.
        if (upgrade) {
            updateDraft(draft)
        }
        return upgrade
    }

    /**
     * 草稿箱导出/定制模版 解析提取
     * @param title String
     * @param updateTime Long
     * @param zipPath String
     * @param ubid String
     * @param successCallback Function1<Long, Unit>
     * @param failedCallback Function1<String, Unit>
     */
    suspend fun draftParsing(title: String,
                             updateTime: Long ,
                             zipPath: String,
                             ubid : String,
                             successCallback: (Long) -> Unit,
                             failedCallback: (String) -> Unit) {
        // If no template directory comes back for this title and time, only failedCallback runs,
        // with a fixed message.
        CachePathManager.getTemplatePath(title, updateTime)?.let { draftDir ->
            DraftPackager.restoreDraftPackage(zipPath, draftDir, ubid, successCallback, failedCallback)
        } ?: run { failedCallback("error unknown ") }
    }

    /**
     * 发送继续导出的本地广播
     */
    fun onContinueExport(context: Context, withWatermark: Boolean = true, side: Int = 0) {
        // Receivers registered with LocalBroadcastManager for "action_export" read the watermark
        // flag and the min side, which defaults to 0, from these extras.
        val intent = Intent("action_export")
        intent.putExtra("param_export_watermark", withWatermark)
        intent.putExtra("param_export_min_side", side)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * 清理缓存
     */
    fun clearCache(){
        CachePathManager.clearTempDirs()
    }

    /**
     * 获取当前缓存大小
     */
    fun getCacheSize() : Float{
        // Returns the size in megabytes as reported by CachePathManager.
        return CachePathManager.getCacheSizeMb()
    }

}

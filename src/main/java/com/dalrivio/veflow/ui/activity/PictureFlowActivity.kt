/*
 * Hosts the editing screen for one saved draft. It reads a draft id from the launching intent, has
 * the flow view model load that draft, and reacts to each status the view model posts: it rebuilds
 * the preview, reapplies effects or music, or finishes. The preview is a VirtualVideo engine built
 * into a VirtualVideoView, and both are exposed to helpers through the VideoHost getters. Pan and
 * pinch gestures on the zoom container rewrite the view model's crop rectangle, and the progress
 * observer pushes that rectangle back into the view. menuHelper is assigned only at the end of
 * init, and onBackPressed reads it.
 */
package com.dalrivio.veflow.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.lannovo.download.DownloadHelper
import com.alvaza.PlayerControl
import com.alvaza.VirtualVideo
import com.alvaza.VirtualVideoView
import com.alvaza.base.lib.utils.CoreUtils
import com.alvaza.exception.InvalidStateException
import com.dalrivio.common.bean.Permission
import com.dalrivio.common.helper.nullArgOrDefault
import com.dalrivio.veflow.R
import com.dalrivio.veflow.listener.VideoHost
import com.dalrivio.veflow.apply.CanvasSize
import com.dalrivio.veflow.apply.TimelineApplier
import com.dalrivio.veflow.bean.ProjectDraft
import com.dalrivio.veflow.bean.config.ExportConfig
import com.dalrivio.veflow.bean.type.ProjectDraftBuild
import com.dalrivio.veflow.bean.type.ProjectDraftEffect
import com.dalrivio.veflow.bean.type.ProjectDraftError
import com.dalrivio.veflow.bean.type.ProjectDraftExit
import com.dalrivio.veflow.bean.type.ProjectDraftExport
import com.dalrivio.veflow.bean.type.ProjectDraftFirst
import com.dalrivio.veflow.bean.type.ProjectDraftFlow
import com.dalrivio.veflow.bean.type.ProjectDraftMusic
import com.dalrivio.veflow.entry.FlowIDContracts
import com.dalrivio.veflow.helper.DragHelper
import com.dalrivio.veflow.helper.DraftHelper
import com.dalrivio.veflow.helper.FlowMenuController
import com.dalrivio.veflow.helper.VideoExporter
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.viewmodel.FlowViewModel
import com.dalrivio.veflow.viewmodel.SegmentationViewModel
import com.dalrivio.veflow.widget.ZoomLayout
import com.dalrivio.veflow.widget.dialog.DialogExport
import com.dalrivio.veflow.widget.dialog.HistoryPopup
import app.media.GestureGeometry
import app.media.MediaUtils
import app.effect.manager.FaceEffectManager
import app.effect.listener.RenderListener
import kotlin.math.abs
import kotlinx.coroutines.launch

/**
 * Implements VideoHost by returning videoEngine and the videoView. Screen setup runs through the
 * BaseExportActivity hooks overridden here: getLayoutId, init, fetchRequiredPermissions and
 * doExport.
 */
class PictureFlowActivity: BaseExportActivity(), VideoHost {

    companion object {

        @JvmStatic
        fun createIntent(context: Context, id: Long): Intent {
            return Intent(context, PictureFlowActivity::class.java).apply {
                putExtra("param_id", id)
            }
        }
    }

    /**
     * Read through nullArgOrDefault from "param_id", with -1 as the default. init treats any
     * negative value as missing.
     */
    private val draftId: Long by nullArgOrDefault("param_id", -1L)

    /**
     * Scoped to this activity by ViewModelProvider, so one instance is shared by every observer
     * registered in init and observeViewModels.
     */
    private val flowViewModel by lazy {
        ViewModelProvider(this)[FlowViewModel::class.java]
    }

    /**
     * Used only by prepareModel, to cap model download attempts through isBelowLimit and
     * increment.
     */
    private val segmentationViewModel by lazy {
        ViewModelProvider(this)[SegmentationViewModel::class.java]
    }

    /**
     * The one engine that every TimelineApplier call writes into. buildPreview resets it before
     * each rebuild, and onDestroy releases it.
     */
    private var videoEngine = VirtualVideo()
    private var exportDialog: DialogExport? = null
    private lateinit var menuHelper: FlowMenuController
    private var historyPopup: HistoryPopup? = null

    /**
     * Every child of llMenu gets the same width: screen width / 5.6 minus 12 dp. On a 1080 px wide
     * screen where 12 dp is 36 px, 1080 / 5.6 - 36 ≈ 156 px each.
     */
    private fun adjustMenuWidth() {
        //算出menu每个按钮的宽度
        val width = CoreUtils.getMetrics().widthPixels / 5.6f - CoreUtils.dpToPixel(12)
        val childCount = findViewById<LinearLayout>(R.id.llMenu).childCount
        for (i in 0 until childCount) {
            val childAt = findViewById<LinearLayout>(R.id.llMenu).getChildAt(i)
            // The cast requires each child's layout params to be LinearLayout params.
            val layoutParams: LinearLayout.LayoutParams = childAt.layoutParams as LinearLayout.LayoutParams
            layoutParams.width = width.toInt()
            childAt.layoutParams = layoutParams
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private fun setupPlayer() {
        findViewById<VirtualVideoView>(R.id.videoView).enableViewZoom(true)
        findViewById<VirtualVideoView>(R.id.videoView).setOnPlaybackListener(object : PlayerControl.PlayerListener{

            // Stays true until the first posted prepare callback runs. So uploadCloudDraft runs
            // once for this listener, and only an error before that point leaves the screen.
            private var awaitingPrepare = true

            override fun onPlayerCompletion() {
                // Seeking to 0 and calling startPlayback() makes the preview
                // loop.
                findViewById<VirtualVideoView>(R.id.videoView).seekTo(0F)
                startPlayback()
            }

            override fun onPlayerError(arg1: Int, arg2: Int): Boolean {
                dismissLoading()
                showToast("code:$arg1  ${getString(R.string.flow_preview_error)}")
                // Only an error during the first preparation leaves through onBackPressed. Later
                // errors only show the toast.
                if(awaitingPrepare){
                    onBackPressed()
                }
                return true
            }

            override fun onPlayerPrepared() {
                // The check runs later on the UI queue through the zoom container. Because the
                // flag is flipped inside the posted block, prepares after later rebuilds do
                // nothing here.
                findViewById<ZoomLayout>(R.id.zoomContainer).post {
                    if(awaitingPrepare){
                        awaitingPrepare = false
                        uploadCloudDraft()
                    }
                }
            }

            override fun onGetCurrentPosition(position: Float) {

            }
        })
        // Locks portrait orientation when the info code equals 2. Returning false leaves the event
        // unhandled by this listener.
        findViewById<VirtualVideoView>(R.id.videoView).setOnInfoListener { what, _, _ ->
            if(what == 2){
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            false
        }
    }

    private fun setupButtons() {
        findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            onBackPressed()
        }
        //导出
        ContextCompat.getDrawable(this, R.drawable.flow_ic_export)?.also {
            // setCompoundDrawables draws nothing without bounds, so the intrinsic size is set
            // first. Vertical padding is then zeroed and horizontal padding kept.
            it.setBounds(0,0, it.intrinsicWidth, it.intrinsicHeight)
            findViewById<TextView>(R.id.btnExport).setCompoundDrawables(it, null, null,null)
            findViewById<TextView>(R.id.btnExport).setPadding(findViewById<TextView>(R.id.btnExport).paddingLeft,
                0, findViewById<TextView>(R.id.btnExport).paddingRight,
                0)
        }
        findViewById<TextView>(R.id.btnExport).setOnClickListener {
            showExportDialog()
        }
        //播放
        findViewById<ImageView>(R.id.btnPlay).setOnClickListener {
            // While playing, pausePlayback() pauses. Otherwise startPlayback() starts playback.
            if(findViewById<VirtualVideoView>(R.id.videoView).isPlaying){
                pausePlayback()
            }else{
                startPlayback()
            }
        }
        //撤销左
        findViewById<ImageView>(R.id.btnUndo).setOnClickListener {
            // Undoes one step. A non-null result is shown after the undo label, and null shows the
            // generic error toast.
            flowViewModel.undoSteps(1){
                it?.apply {
                    showToast("${getString(R.string.flow_undo)} $it" )
                }?:showToast(getString(R.string.flow_unknown_error))
            }
        }
        // Opens the history list near the button, offset 90 dp left and 225 dp up. Picking an
        // entry passes its index to seekHistory. Returning true consumes the long press.
        findViewById<ImageView>(R.id.btnUndo).setOnLongClickListener {
            historyPopup = HistoryPopup(this, flowViewModel.getHistoryList(),object: HistoryPopup.OnClickHistoryListener{
                override fun onClickUndo(max: Int) {
                    historyPopup?.dismiss()
                    seekHistory(max)
                }
            })
            historyPopup?.showAsDropDown(findViewById(R.id.btnUndo),
                -MediaUtils.dpToPx(90f),-MediaUtils.dpToPx(225f))
            true
        }
        //撤销右
        findViewById<ImageView>(R.id.btnRevoke).setOnClickListener {
            flowViewModel.redoSteps(1){
                it?.apply {
                    showToast("${getString(R.string.flow_reduction)} $it" )
                }?:showToast(getString(R.string.flow_unknown_error))
            }
        }
        // Builds the same popup as the undo long press. Both go through seekHistory, which picks
        // undo or redo from the chosen index.
        findViewById<ImageView>(R.id.btnRevoke).setOnLongClickListener {
            historyPopup = HistoryPopup(this, flowViewModel.getHistoryList(),object: HistoryPopup.OnClickHistoryListener{
                override fun onClickUndo(max: Int) {
                    historyPopup?.dismiss()
                    seekHistory(max)
                }
            })
            historyPopup?.showAsDropDown(findViewById(R.id.btnRevoke),
                -MediaUtils.dpToPx(90f),-MediaUtils.dpToPx(225f))
            true
        }
        findViewById<ZoomLayout>(R.id.zoomContainer).setListener(object : ZoomLayout.OnZoomListener{
            // Snapshot of the crop taken at touch-down. Every move and zoom is computed from it,
            // so gestures do not compound on the previous result.
            private val startRect = RectF()
            private val moveRect = RectF()
            override fun onTouchDown(touchCount: Int, down: PointF) {
                // Playback is paused before any gesture changes the crop.
                pausePlayback()
                startRect.set(flowViewModel.cropRect)
            }

            // The drag offset is applied to the snapshot, and fitRectInBounds then adjusts
            // moveRect in place before it is stored as the new crop.
            override fun onTouchMove(mx: Float, my: Float) {
                moveRect.set(startRect)
                moveRect.offset(mx, my)
                GestureGeometry.fitRectInBounds(moveRect)
                flowViewModel.setCropRect(moveRect)
            }

            // Scale and translation are computed from the touch-down snapshot with the canvas
            // aspect ratio, and the returned rectangle replaces the crop.
            override fun onZoom(center: PointF, sc: Float, sw: Float, sh: Float) {
                val f = GestureGeometry.scaleAndTranslateRect(CanvasSize.aspectRatio, startRect, center, sc, sw, sh)
                flowViewModel.setCropRect(f)
            }

            override fun onTouchUp() {

            }

            // Called when the container reports its size. markProgressDone is called on the view
            // model, and crop application happens in the progress observer.
            override fun onSizeSuccess() {
                flowViewModel.markProgressDone()
            }

        })
        adjustMenuWidth()
        findViewById<ImageView>(R.id.btnCorrection).visibility = View.VISIBLE
        // Made visible here. A tap calls resetCrop on the view model.
        findViewById<ImageView>(R.id.btnCorrection).setOnClickListener {
            flowViewModel.resetCrop()
        }
    }

    private fun observeViewModels() {
        //监听生命周期
        flowViewModel.status.observe(this, Observer {
            pausePlayback()
            it?.run {
                when (it) {
                    is ProjectDraftFlow -> {
                        // A fresh flow only reapplies the liquify effects onto the current engine.
                        // Otherwise buildPreview(true) rebuilds scene and effects and skips model
                        // preparation.
                        if (it.fresh) {
                            TimelineApplier.applyLiquifyEffects(videoEngine, findViewById<VirtualVideoView>(R.id.videoView), flowViewModel.getDraft())
                        } else {
                            buildPreview(true)
                        }
                    }
                    is ProjectDraftFirst -> {
                        // Loading stays visible until a render listener or a download callback in
                        // prepareModel dismisses it.
                        showLoading()
                        buildPreview()
                    }
                    is ProjectDraftError -> {
                        showToast(it.msg)
                        finish()
                    }
                    is ProjectDraftEffect -> {
                        TimelineApplier.reapplyEffects(videoEngine, findViewById<VirtualVideoView>(R.id.videoView), flowViewModel.getDraft())
                    }
                    is ProjectDraftBuild -> {
                        buildPreview()
                    }
                    is ProjectDraftMusic -> {
                        TimelineApplier.applyMusic(videoEngine, findViewById<VirtualVideoView>(R.id.videoView), flowViewModel.getDraft())
                        startPlayback()
                    }
                    is ProjectDraftExit -> {
                        // Temporary cache files are cleared before the screen closes.
                        CachePathManager.clearTemp()
                        dismissLoading()
                        finish()
                    }
                    is ProjectDraftExport -> {
                        // Returns the export path to the caller as RESULT_OK data.
                        val intent = FlowIDContracts.getIntent(flowViewModel.exportPath)
                        setResult(Activity.RESULT_OK, intent)
                        CachePathManager.clearTemp()
                        finish()
                    }
                }
            }

        })

        flowViewModel.getHistoryUpdate().observe(this, Observer {
            // Undo is enabled while getHistoryLimit is above 0, and redo while getHistoryPosition
            // is above 0.
            findViewById<ImageView>(R.id.btnUndo).isEnabled = flowViewModel.getHistoryLimit() > 0
            findViewById<ImageView>(R.id.btnRevoke).isEnabled = flowViewModel.getHistoryPosition() > 0
        })

        flowViewModel.progress.observe(this, Observer {
            // Only progress 0 applies the crop. Left and top are scaled by the video size into
            // pixel offsets, and the width is passed as the scale. Example: left 0.25, top 0.1,
            // width 0.5 on a 1920x1080 video gives offsets 480 and 108 and scale 0.5.
            if(it == 0){
                val cropRect = flowViewModel.cropRect
                findViewById<VirtualVideoView>(R.id.videoView).setPositionAndScale(
                    (cropRect.left * findViewById<VirtualVideoView>(R.id.videoView).videoWidth).toInt(),
                    (cropRect.top * findViewById<VirtualVideoView>(R.id.videoView).videoHeight).toInt(),
                    cropRect.width())
                findViewById<ZoomLayout>(R.id.zoomContainer).setZoom(cropRect)
            }
        })
    }

    /**
     * Rebuilds the preview from the draft. The view and engine are reset, the backgrounds and
     * aspect ratio are set, then either scene and effects only (isEffect) or the full draft with
     * model preparation is applied before build. A draft without a scene posts an error, and the
     * status observer turns that error into a toast and finish.
     */
    private fun buildPreview(isEffect: Boolean = false) {
        val draft = flowViewModel.getDraft()
        val scene = draft.mediaInfo.scene
        if (scene == null) {
            flowViewModel.postError(getString(R.string.flow_unknown_error))
            return
        }
        findViewById<VirtualVideoView>(R.id.videoView).reset()
        videoEngine.reset()
        findViewById<VirtualVideoView>(R.id.videoView).setBackgroundColor(Color.BLACK)
        findViewById<VirtualVideoView>(R.id.videoView).setViewBackgroundColor(ContextCompat.getColor(this, R.color.flow_main_background))
        findViewById<VirtualVideoView>(R.id.videoView).setPreviewAspectRatio(draft.asp)
        findViewById<ZoomLayout>(R.id.zoomContainer).setAspectRatio(draft.asp)
        // The draft duration is set to 6 on every rebuild, before any timeline is applied.
        draft.duration = 6f
        if (isEffect) {
            FaceEffectManager.clearDrawListeners()
            TimelineApplier.applySceneAndEffects(videoEngine, draft)
        } else {
            // prepareModel launches a coroutine, so the full draft is applied and built without
            // waiting for the effect or the model.
            prepareModel(flowViewModel.getDraft())
            TimelineApplier.applyFullDraft(videoEngine, draft)
        }
        try {
            videoEngine.build(findViewById<VirtualVideoView>(R.id.videoView))
        } catch (e: InvalidStateException) {
            // A failed build is logged and reported through the view model's status.
            e.printStackTrace()
            flowViewModel.postError(getString(R.string.flow_unknown_error))
        }
    }

    /**
     * Called from the first prepare. For a cloud draft, it applies the draft onto the live engine
     * and view in a coroutine, clears the flag and saves, so the draft is not applied again. Other
     * drafts are left alone.
     */
    private fun uploadCloudDraft() {
        val draft = flowViewModel.getDraft()
        if (draft.isCloudDraft) {
            lifecycleScope.launch {
                DraftHelper.applyDraft(this@PictureFlowActivity, draft, getVirtualVideo(), getVirtualVideoView())
                draft.isCloudDraft = false
                flowViewModel.saveDraft(false)
            }
        }
    }

    private fun seekHistory(selected: Int) {
        // step is the chosen index minus the current history limit. Choosing 2 with limit 5 gives
        // -3, which undoes 3 steps. Choosing 7 gives 2, which redoes 2. Equal values do nothing.
        val step = selected - flowViewModel.getHistoryLimit()
        when {
            step < 0 -> {
                flowViewModel.undoSteps(abs(step)){
                    it?.apply {
                        showToast("${getString(R.string.flow_undo)} $it" )
                    }?:showToast(getString(R.string.flow_unknown_error))
                }
            }
            step > 0 -> {
                flowViewModel.redoSteps(step){
                    it?.apply {
                        showToast("${getString(R.string.flow_reduction)} $it" )
                    }?:showToast(getString(R.string.flow_unknown_error))
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.flow_activity_picture_flow

    override suspend fun fetchRequiredPermissions(): List<Permission> = buildList {
        // Only the storage read permission is requested. If findPermission returns null, the list
        // is empty.
        MediaUtils.findPermission(this@PictureFlowActivity, Manifest.permission.READ_EXTERNAL_STORAGE)?.apply {
            icon = R.drawable.common_ic_permission_storage
            add(this)
        }
    }

    override fun getVirtualVideo(): VirtualVideo = videoEngine

    override fun init() {
        // A negative id shows an error and finishes before any observer or button is set up, so
        // menuHelper stays unassigned in that case.
        if (draftId < 0) {
            showToast(getString(R.string.flow_unknown_error))
            finish()
            return
        }
        // The draft is loaded only when a non-null value arrives while the view model's draft has
        // createTime at or below 0.
        flowViewModel.observeDraft(draftId).observe(this, Observer {
            if(it != null && flowViewModel.getDraft().draft.createTime <= 0){
                showLoading()
                flowViewModel.loadDraft(it)
            }
        })
        setupButtons()
        DragHelper.init(this, findViewById(R.id.root))
        setupPlayer()
        observeViewModels()
        // Created last, after the buttons, the player and the observers.
        menuHelper = FlowMenuController(this, supportFragmentManager, findViewById(R.id.root))

    }

    /**
     * Pauses without stopping, shows the play icon and posts loading false. startPlayback() does
     * the opposite: it starts playback and posts true.
     */
    override fun pausePlayback() {
        findViewById<VirtualVideoView>(R.id.videoView).pause()
        findViewById<ImageView>(R.id.btnPlay).setImageResource(R.drawable.flow_ic_play)
        flowViewModel.loading.postValue(false)
        // loading is posted, but isPlaying is set directly, so this must run on the main thread.
        // The same holds for startPlayback.
        flowViewModel.isPlaying.value = false
    }

    override fun startPlayback() {
        findViewById<VirtualVideoView>(R.id.videoView).start()
        findViewById<ImageView>(R.id.btnPlay).setImageResource(R.drawable.flow_ic_pause)
        flowViewModel.loading.postValue(true)
        flowViewModel.isPlaying.value = true
    }

    override fun onBackPressed() {
        // The menu controller handles back first. Otherwise playback stops and exportDraft is
        // called. This method does not finish the screen itself; closing happens in the status
        // observer.
        if (menuHelper.handleBackPressed()) return
        showLoading()
        stopPlayback()
        flowViewModel.exportDraft()
    }

    //销毁界面
    override fun onDestroy() {
        // The engine is released and the view cleaned up after super. Draw listeners are cleared,
        // as in buildPreview and prepareModel.
        super.onDestroy()
        videoEngine.release()
        findViewById<VirtualVideoView>(R.id.videoView).cleanUp()
        Glide.get(this).clearMemory()
        FaceEffectManager.clearDrawListeners()
    }

    fun onMenu(view: View) {
        // Forwards the clicked view's id to menuHelper.
        menuHelper.onMenuClick(view.id)
    }

    /**
     * Playback is paused, then the export runs in a coroutine. On success the built path goes to
     * exportDraft. On any exception ProjectDraftBuild is posted, which rebuilds the preview, and
     * the message is shown if present.
     */
    override fun doExport(info: ExportConfig) {
        pausePlayback()
        lifecycleScope.launch {
            val exporter = VideoExporter(this@PictureFlowActivity, info, flowViewModel.getDraft())
            try {
                val buildPath = exporter.exportVideo()
                flowViewModel.exportDraft(buildPath)
            } catch (e: Exception) {
                flowViewModel.postStatus(ProjectDraftBuild)
                e.message?.apply {
                    showToast(this)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        pausePlayback()
    }

    override fun onResume() {
        super.onResume()
        findViewById<VirtualVideoView>(R.id.videoView).refresh()
    }

    /**
     * Clears old draw listeners, then tries in a coroutine to create a face effect and attach it
     * to the draft's media object, passing whether skyInfo is set. Either render callback
     * dismisses loading.
     */
    private fun prepareModel(draft: ProjectDraft){
        FaceEffectManager.clearDrawListeners()
        lifecycleScope.launch {
            val effect = FaceEffectManager.createEffect()
            var loadMode = false
            if(effect != null){
                draft.mediaInfo.mediaObject?.also {
                    FaceEffectManager.addDrawListener(
                        it, draft.mediaInfo.skyInfo != null,
                        effect, object : RenderListener {
                            override fun onError(code: Int, msg: String) {
                                dismissLoading()
                            }

                            override fun onReady() {
                                dismissLoading()
                            }
                        })
                    loadMode = true
                }
            }
            // Without a usable effect or media object, fall back to the segmentation model
            if(!loadMode){
                // Download attempts are counted. Once the limit is reached, the model toast is
                // shown without downloading.
                if(segmentationViewModel.isBelowLimit()){
                    segmentationViewModel.increment()
                    val helper = DownloadHelper()
                    helper.setShowProgress(false)
                    // A completed download posts ProjectDraftFirst, so buildPreview and
                    // prepareModel run again.
                    downloadModel(helper, { _, _ ->
                        flowViewModel.postStatus(ProjectDraftFirst)
                    }, {
                        dismissLoading()
                        showToast("Model file does not exist")
                    })
                }else{
                    dismissLoading()
                    showToast("Model file does not exist")
                }
            }
        }
    }

    /**
     * Drives the loading dialog from download callbacks. Progress shows with one decimal place, so
     * 0.456 shows "45.6 %". A completion with a null path or md5 counts as failure.
     */
    private fun downloadModel(helper: DownloadHelper, onDownloaded: (path: String, md5: String) -> Unit, onFailure: () -> Unit){
        helper.download(this, object :
            DownloadHelper.DownloadListener {
            override fun onProgress(progress: Float) {
                val info = String.format("%.1f %%", progress * 100)
                showLoading(info, cancelable = true, outside = true)
            }

            override fun onError() {
                dismissLoading()
                onFailure()
            }

            override fun onStart() {
                showLoading(getString(R.string.common_downloading), cancelable = true, outside = true)
            }

            override fun onComplete(path: String?, md5: String?) {
                dismissLoading()
                if(path != null && md5 != null){
                    onDownloaded(path, md5)
                }else{
                    onFailure()
                }
            }
        })
    }

    private fun showExportDialog() {
        // Stops a second dialog being created while one is showing. Confirming dismisses the
        // dialog before startExport.
        if (exportDialog?.isShowing == true) return
        exportDialog = DialogExport.Builder(this).setListener(object : DialogExport.OnClickExportListener {
            override fun onCancel() {
                exportDialog?.dismiss()
            }

            override fun onClickExport(info: ExportConfig) {
                exportDialog?.dismiss()
                startExport(info)
            }

            override fun isMusic(): Boolean {
                // True when the draft has at least one music entry.
                return flowViewModel.getDraft().musicList.size > 0
            }

        }).create()
        exportDialog?.show()
    }

    override fun getVirtualVideoView(): VirtualVideoView = findViewById(R.id.videoView)

    /**
     * Unlike pausePlayback, this stops the view and leaves isPlaying unchanged.
     */
    private fun stopPlayback() {
        findViewById<VirtualVideoView>(R.id.videoView).stop()
        findViewById<ImageView>(R.id.btnPlay).setImageResource(R.drawable.flow_ic_play)
        flowViewModel.loading.postValue(false)
    }

}

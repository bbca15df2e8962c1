/*
 * Exports a ProjectDraft to a media file as a suspend call. exportVideo picks a MediaStore target,
 * builds a VirtualVideo from the draft with an optional watermark, registers face-effect drawing
 * and starts export. It resumes with the output path or URI, or throws ErrorResult. Export
 * callbacks drive a loading dialog that shows percent progress and keep the screen on until the
 * end. The video, output path and cancelled flag are fields shared by the coroutine body and the
 * callbacks.
 */
package com.dalrivio.veflow.helper

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.view.WindowManager
import app.callback.ActionCallback
import app.media.LoadingDialogHelper
import app.media.MediaUtils
import app.effect.manager.FaceEffectManager
import app.effect.listener.RenderListener
import com.lannovo.dialog.LoadingDialog
import com.alvaza.BaseVirtual
import com.alvaza.VirtualVideo
import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.listener.ExportListener
import com.alvaza.models.VideoConfig
import com.alvaza.models.Watermark
import com.dalrivio.common.bean.ErrorResult
import com.dalrivio.common.ui.dialog.OptionsDialog
import com.dalrivio.veflow.R
import com.dalrivio.veflow.apply.TimelineApplier
import com.dalrivio.veflow.bean.ProjectDraft
import com.dalrivio.veflow.bean.config.ExportConfig
import com.dalrivio.veflow.bean.config.ExportType
import com.dalrivio.veflow.cache.MediaHelper
import com.dalrivio.veflow.cache.isUriString
import com.dalrivio.veflow.entry.FlowSdkInit
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class VideoExporter(
    val activity: Activity,
    private val config: ExportConfig,
    private val draft: ProjectDraft
) : LoadingDialog.OnCancelListener {

    private val flowConfig = FlowSdkInit.getFlowConfig()
    private var video: VirtualVideo? = null
    private var outputPath: String? = null
    /**
     * Reset at each export start and set by a confirmed cancel; onExporting returns its negation.
     */
    private var cancelled = false

    @SuppressLint("StaticFieldLeak")
    private var progressDialog: LoadingDialog? = null

    suspend fun exportVideo(): String = suspendCancellableCoroutine { continuation ->
        val exportConfig = VideoConfig().apply {
            setAspectRatio(config.smallestSide, draft.asp)
            // Scales by one million, so a bitRate of 2.5 becomes 2500000.
            setVideoEncodingBitRate((config.bitRate * 1000 * 1000).toInt())
            setVideoFrameRate(config.frameRate)
            setBackgroundColor(Color.BLACK)
        }

        val useAlbum = flowConfig.saveToAlbum
        // WEBP sets the export quality and GIF turns off hardware decoding; both go through
        // insertImageToMediaStore. Every other type becomes an mp4 through
        // insertVideoToMediaStore. Names are stamped with the current millis.
        val targetPath = when (config.type) {
            ExportType.WEBP -> {
                exportConfig.setExportQuality(config.quality)
                MediaHelper.insertImageToMediaStore(
                    activity,
                    "WEBP_${System.currentTimeMillis()}.webp",
                    "image/webp",
                    useAlbum
                )
            }

            ExportType.GIF -> {
                exportConfig.enableHWDecoder(false)
                MediaHelper.insertImageToMediaStore(
                    activity,
                    "GIF_${System.currentTimeMillis()}.gif",
                    "image/gif",
                    useAlbum
                )
            }

            else -> {
                MediaHelper.insertVideoToMediaStore(
                    activity,
                    "VIDEO_${System.currentTimeMillis()}.mp4",
                    useAlbum
                )
            }
        }

        outputPath = targetPath
        cancelled = false

        val virtualVideo = VirtualVideo()
        // The draft's duration is overwritten with the export duration before the timeline is
        // built from it.
        draft.duration = config.duration
        TimelineApplier.applyFullDraft(virtualVideo, draft)

        // A watermark needs all three conditions: the export config asks for one, the SDK config
        // enables it, and a watermark path is set.
        if (config.watermark && flowConfig.enabledWatermark && flowConfig.watermarkPath != "") {
            val watermark = Watermark(flowConfig.watermarkPath)
            watermark.setGravity(flowConfig.watermarkGravity)
            watermark.setXAdj(flowConfig.watermarkAdjX)
            watermark.setYAdj(flowConfig.watermarkAdjY)
            virtualVideo.setWatermark(watermark)
        }

        video = virtualVideo

        // Failure aborts only when the draft has sky info. Without sky info, export goes on even
        // if loadDraftMedia returned false.
        if (!loadDraftMedia(draft) && draft.mediaInfo.skyInfo != null) {
            video?.release()
            video = null
            continuation.resumeWithException(
                ErrorResult(activity.getString(R.string.flow_model_fail)))
            return@suspendCancellableCoroutine
        }

        video?.export(activity, outputPath, exportConfig, object : ExportListener {
            override fun onExportStart() {
                showLoadingDialog(activity)
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }

            override fun onExporting(progress: Int, maxProgress: Int): Boolean {
                progressDialog?.setMessage(
                    String.format(
                        "%.2f%%",
                        100 * progress.toFloat() / maxProgress
                    )
                )
                return !cancelled
            }

            override fun onExportEnd(result: Int, errorCode: Int, extText: String) {
                // Release, dialog dismissal and screen-flag cleanup all happen before the result
                // reaches the continuation.
                video?.release()
                video = null
                releaseProgressDialog()
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                onExportResult(continuation, result, useAlbum)
            }
        })
    }

    private fun onExportResult(
        continuation: CancellableContinuation<String>,
        result: Int,
        useAlbum: Boolean
    ) {
        // Any result at or above RESULT_SUCCESS counts as success.
        if (result >= BaseVirtual.RESULT_SUCCESS) {
            val path = outputPath
            if (path != null) {
                var resultUri: Any = path
                // 保存到相册
                if (!path.isUriString && useAlbum) {
                    val uri = if (config.type == ExportType.VIDEO) {
                        MediaUtils.saveVideoToGallery(activity, path)
                    } else {
                        MediaUtils.saveImageToGallery(activity, path)
                    }
                    if (uri != null) {
                        resultUri = uri
                    }
                }
                continuation.resume(resultUri.toString())
            }
        } else {
            val path = outputPath
            if (path != null) {
                // 导出失败删除文件
                if (path.isUriString) {
                    activity.contentResolver.delete(Uri.parse(path), null, null)
                } else {
                    FileUtils.deleteAll(path)
                }
            }
            // Cancel and -281 get their own messages. Any other code is appended to the generic
            // failure text.
            if (result == BaseVirtual.WHAT_EXPORT_CANCEL) {
                continuation.resumeWithException(
                    ErrorResult(
                        activity.getString(R.string.flow_cancel_export)
                    )
                )
            } else if (result == -281) {
                continuation.resumeWithException(
                    ErrorResult(
                        activity.getString(R.string.flow_export_failed_no_free_space)))
            } else {
                continuation.resumeWithException(
                    ErrorResult(
                        "${activity.getString(R.string.flow_export_failed)} $result"))
            }
        }
    }

    private fun releaseProgressDialog() {
        progressDialog?.dismissIfShowing()
    }

    private fun loadDraftMedia(draft: ProjectDraft): Boolean {
        // Clears earlier draw listeners so only this draft's listener stays registered.
        FaceEffectManager.clearDrawListeners()

        // Returns false only when createEffect yields null; otherwise it returns true, even with
        // no mediaObject.
        val modelConfig = FaceEffectManager.createEffect() ?: return false

        draft.mediaInfo.mediaObject?.let {
            // The boolean passes whether sky info exists, and the render callbacks are left empty.
            FaceEffectManager.addDrawListener(it, draft.mediaInfo.skyInfo != null, modelConfig,
                object : RenderListener {
                override fun onReady() {
                }

                override fun onError(code: Int, msg: String) {
                }

            })
        }

        return true
    }

    private fun showLoadingDialog(context: Context) {
        // Avoids creating a second dialog while one is showing.
        if (progressDialog?.isShowing == true) return

        // The dialog cannot be dismissed by touch or back, and its cancel listener is this
        // exporter.
        progressDialog = LoadingDialogHelper.show(
            context,
            context.getString(R.string.common_loading),
            cancelOutside = false,
            cancelable = false,
            onCancelListener = this
        )
        progressDialog?.showIfHidden()
    }

    /**
     * Confirming only sets cancelled. The export sees it at the next onExporting call, which
     * returns false, and onExportEnd does the cleanup.
     */
    override fun onCancel() {
        OptionsDialog.createWithDefaults(
            activity,
            activity.getString(R.string.flow_cancel_export),
            activity.getString(R.string.flow_cancel_export_prompt),
            true,
            true,
            object : ActionCallback {
                override fun onSuccess() {
                    cancelled = true
                }

                override fun onFailure() {
                }

            }).show()
    }
}

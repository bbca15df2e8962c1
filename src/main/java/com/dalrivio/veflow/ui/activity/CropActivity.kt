/*
 * Lets the user pick a crop box and aspect ratio over a live preview of a video or image, then
 * returns a result chosen by the CropConfig passed in. init wires the listeners through
 * setupViews, then either loads a media path (large images are shrunk first) or reuses an existing
 * MediaObject, turning its saved clip into a 0–1 clipRect and deriving currentAspect. Both routes
 * end in setupPreview, which builds a VirtualVideo scene into the VirtualVideoView. On the first
 * player prepare the ProportionalCropView is initialised from currentAspect, clipRect and
 * showRect, and from then on its rect drives mediaObject.showRectF. The lateinit mediaObject must
 * be set before the crop listener or the next button is used.
 */
package com.dalrivio.veflow.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.RectF
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.alvaza.PlayerControl
import com.alvaza.VirtualVideo
import com.alvaza.VirtualVideoView
import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.exception.InvalidArgumentException
import com.alvaza.exception.InvalidStateException
import com.alvaza.models.MediaObject
import com.alvaza.models.MediaType
import com.dalrivio.common.bean.Permission
import com.dalrivio.common.helper.nullArg
import com.dalrivio.veflow.R
import com.dalrivio.veflow.apply.CanvasSize
import com.dalrivio.veflow.bean.ProjectDraft
import com.dalrivio.veflow.bean.jump.CropConfig
import com.dalrivio.veflow.bean.type.CropType
import com.dalrivio.veflow.cache.CachePathManager
import com.dalrivio.veflow.cache.MediaHelper
import com.dalrivio.veflow.cache.UriHelper.isUriString
import com.dalrivio.veflow.cache.UriHelper.resolveUriPath
import com.dalrivio.veflow.db.entity.Draft
import com.dalrivio.veflow.entry.FlowPathContracts
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.ui.contracts.CropContracts
import com.dalrivio.veflow.widget.ProportionalCropView

import app.media.MediaUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.File

/**
 * <pre>
 *     desc  :裁剪页面
 * </pre>
 */
class CropActivity : BaseFlowActivity() {

    /**
     * Read from the "param_data" extra that createIntent writes; when it is null, init finishes
     * the activity and export shows an unknown-error toast.
     */
    private val mIntentData: CropConfig? by nullArg("param_data")

    /**
     * 用于显示
     */
    private lateinit var mediaObject: MediaObject

    /**
     * Filled with one scene in setupPreview and released in onDestroy.
     */
    private val virtualVideo = VirtualVideo()

    /**
     * 媒体宽度
     */
    private var mediaWidth = 0f

    /**
     * 媒体高度
     */
    private var mediaHeight = 0f

    /**
     * 默认不裁剪 0~1f 即原始 (即在原画面的中心位置裁剪0%)
     */
    private var clipRect = RectF(0f, 0f, 1f, 1f)

    /**
     * 显示的位置 默认全屏 0~1f
     */
    private var showRect = RectF(0f, 0f, 1f, 1f)

    /**
     * 画布比例 (用于支持不同画布的比例)
     */
    private val canvasWidth = CanvasSize.width.toFloat()
    private val canvasHeight = CanvasSize.height.toFloat()

    /**
     * 原始比例
     */
    private var originalAspect = 1f

    /**
     * 当前比例
     */
    private var currentAspect = 1f

    /**
     * 预览比例
     */
    private var previewAspect = 1f

    /**
     * 显示比例选择
     */
    private fun setupProportionGroup() {
        // Maps the checked radio id to a width/height ratio, e.g. rbProportion916 gives 0.5625,
        // which locks the crop view to that ratio; an unknown id keeps currentAspect.
        findViewById<RadioGroup>(R.id.rgProportion).setOnCheckedChangeListener { _, checkedId ->
            var aspect = when (checkedId) {
                R.id.rbCropOriginal -> originalAspect //原始
                R.id.rbCropFree -> -1f //自由
                R.id.rbProportion916 -> 9f / 16
                R.id.rbProportion169 -> 16f / 9
                R.id.rbProportion11 -> 1f
                R.id.rbProportion67 -> 6f / 7
                R.id.rbProportion45 -> 4f / 5
                R.id.rbProportion43 -> 4f / 3
                R.id.rbProportion34 -> 3f / 4
                R.id.rbProportion23 -> 2f / 3
                R.id.rbProportion32 -> 3f / 2
                R.id.rbProportion12 -> 1f / 2
                R.id.rbProportion21 -> 2f / 1
                else -> currentAspect
            }
            // Only "free" yields a negative value (-1), so a positive ratio means a fixed-ratio
            // box.
            if (aspect > 0) {
                //限制比例
                findViewById<ProportionalCropView>(R.id.pcvView).setFree(false)
            } else {
                //自由尺寸
                findViewById<ProportionalCropView>(R.id.pcvView).setFree(true)
                // In free mode the crop view still gets a real ratio, the last one in use, rather
                // than -1.
                aspect = currentAspect //使用当前比例
            }
            currentAspect = aspect
            findViewById<ProportionalCropView>(R.id.pcvView).setCropAsp(currentAspect)
        }
    }

    private fun setupViews() {
        //标题
        findViewById<TextView>(R.id.tvTotalTitle).apply {
            text = getString(R.string.flow_crop)
            visibility = View.VISIBLE
        }
        //下一步
        findViewById<TextView>(R.id.btnExport).apply {
            text = getString(R.string.flow_next)
            setOnClickListener {
                // When mediaPath is null the button does nothing.
                mediaObject.mediaPath?.let {
                    export(it)
                }

            }
        }
        findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            onBackPressed()
        }

        val pcvView = findViewById<ProportionalCropView>(R.id.pcvView)
        pcvView.setListener(object : ProportionalCropView.OnProportionalListener {
            override fun onDown() {
            }

            // Each change of the crop box is written to showRectF and refreshed, so the preview
            // follows the box while it is dragged.
            override fun onChange(rect: RectF?) {
                mediaObject.showRectF = rect
                mediaObject.refresh()
            }

            override fun getAngle(): Int {
                // Integer division rounds the angle to a multiple of 90 toward zero, e.g. 135
                // becomes 90 and -135 becomes -90.
                return mediaObject.showAngle / 90 * 90
            }

            // Keeps currentAspect in step with the box while it is dragged freely, so export and a
            // later switch to free mode use the ratio on screen.
            override fun onAsp(asp: Float) {
                currentAspect = asp
            }

            override fun getMediaSize(): IntArray {
                return intArrayOf(mediaObject.width, mediaObject.height)
            }
        })
        pcvView.setShadowColor(ContextCompat.getColor(this, R.color.flow_main_background_mask))
        val videoView = findViewById<VirtualVideoView>(R.id.videoView)
        videoView.setOnPlaybackListener(object : PlayerControl.PlayerListener {
            override fun onPlayerError(what: Int, extra: Int): Boolean {
                showToast("code:$what  ${getString(R.string.flow_preview_error)}")
                onBackPressed()
                return true
            }

            // Guards the crop-view setup so it runs on the first prepare only; later prepares do
            // not reset the box the user has already moved.
            private var isFirstPrepare = true
            override fun onPlayerPrepared() {
                if (isFirstPrepare) {
                    // init runs in a posted task rather than inside the player callback itself.
                    pcvView.post {
                        val rectF = pcvView.init(currentAspect, clipRect, showRect, mediaObject)
                        // An empty rect leaves the preview as it was and only shows an error
                        // toast.
                        if (rectF.isEmpty) {
                            showToastRes(R.string.flow_unknown_error)
                        } else {
                            mediaObject.showRectF = rectF
                            mediaObject.refresh()
                            videoView.refresh()
                        }
                    }
                }
                isFirstPrepare = false
            }

            override fun onPlayerCompletion() {
            }

            override fun onGetCurrentPosition(position: Float) {
            }

        })
        setupProportionGroup()
    }

    /**
     * 设置预览
     */
    private fun setupPreview(mediaObject: MediaObject?) {
        val videoView = findViewById<VirtualVideoView>(R.id.videoView)
        // Clears the view before a new build; the view and virtualVideo both get the same
        // previewAspect, taken from the rlVideo container.
        videoView.reset()
        videoView.setPreviewAspectRatio(previewAspect)
        //背景
        val backgroundColor = ContextCompat.getColor(this, R.color.flow_main_background)
        videoView.setBackgroundColor(backgroundColor)
        videoView.setViewBackgroundColor(backgroundColor)
        virtualVideo.setPreviewAspectRatio(previewAspect)
        val scene = VirtualVideo.createScene().apply {
            addMedia(mediaObject)
            // A background is set only when there is a CropConfig: a plain color when its
            // background is null, otherwise a MediaObject made from it.
            mIntentData?.let {
                if (it.background == null) {
                    setBackground(backgroundColor)
                } else {
                    setBackground(MediaObject(it.background))
                }
            }
        }
        virtualVideo.addScene(scene)
        virtualVideo.setOriginalMixFactor(0)
        // If the build fails, the activity shows an error and closes, since nothing can be
        // previewed.
        try {
            virtualVideo.build(videoView)
        } catch (e: InvalidStateException) {
            e.printStackTrace()
            showToastRes(R.string.flow_unknown_error)
            finish()
        }
    }

    private fun loadMedia(path: String) {
        findViewById<RelativeLayout>(R.id.rlVideo).post {
            // Runs after layout so the container has a size, e.g. 1080×1350 gives a preview ratio
            // of 0.8.
            previewAspect = 1f * findViewById<RelativeLayout>(R.id.rlVideo).width / findViewById<RelativeLayout>(R.id.rlVideo).height

            try {
                mediaObject = MediaObject(path)
                // Images wider or taller than 1920 are shrunk off the main thread, e.g. a
                // 4000×3000 photo; if saveMediaFrameToFile returns null, the full-size object is
                // kept.
                if (mediaObject.mediaType == MediaType.MEDIA_IMAGE_TYPE && (mediaObject.width > 1920 || mediaObject.height > 1920)) {
                    showLoading()//加载中
                    lifecycleScope.launch(Dispatchers.Default) {
                        val imagePath = MediaHelper.saveMediaFrameToFile(mediaObject, 1920)
                        if (imagePath != null) {
                            mediaObject = MediaObject(imagePath)
                        }
                        // Back on the main thread because setupPreview touches views.
                        withContext(Dispatchers.Main) {
                            val media = mediaObject
                            // Ratio of the loaded media, e.g. 1920×1080 gives about 1.78; this
                            // also becomes the starting currentAspect.
                            originalAspect = 1f * media.width / media.height
                            mediaWidth = media.width.toFloat()
                            mediaHeight = media.height.toFloat()
                            currentAspect = originalAspect
                            setupPreview(media)
                            dismissLoading()
                        }
                    }
                } else {
                    //处理
                    val media = mediaObject
                    originalAspect = 1f * media.width / media.height
                    mediaWidth = media.width.toFloat()
                    mediaHeight = media.height.toFloat()
                    currentAspect = originalAspect
                    setupPreview(media)
                }
            } catch (e: Exception) {
                // A failure while building the MediaObject or the preview synchronously shows a
                // format error and closes the page.
                showToast(getString(R.string.flow_format_error))
                finish()
            }
        }
    }

    /**
     * 统一导出 并携带数据
     */
    private fun export(path: String) {
        // The result depends on the config's function: save a new draft, return only the ratio, or
        // return the crop rect.
        when (mIntentData?.function) {
            CropType.FUNC_DRAFT -> {
                //草稿箱
                lifecycleScope.launch(Dispatchers.Default) {
                    val time = System.currentTimeMillis()
                    // The draft folder is named after the current time in milliseconds, which is
                    // also the draft's time; a null folder stops the draft here.
                    var draftPath = CachePathManager.createDraftFile(time.toString())
                    if (draftPath == null) {
                        showToast("draft path is null")
                        return@launch
                    }
                    val draft = Draft(time, draftPath)
                    draft.author = FlowSdkInit.getFlowConfig().uuid
                    // The crop rect is treated as fractions of the frame and scaled to pixels,
                    // e.g. left 0.25 on a 1920-wide video gives 480.
                    val cropRect = findViewById<ProportionalCropView>(R.id.pcvView).cropRectF[1]
                    val projectDraft = ProjectDraft(draft)
                    val mediaObject = MediaObject(path)
                    mediaObject.setClearImageDefaultAnimation(true)
                    mediaObject.clipRectF = RectF(cropRect.left * mediaObject.width,
                            cropRect.top * mediaObject.height, cropRect.right * mediaObject.width,
                            cropRect.bottom * mediaObject.height)
                    // Rotation is copied from the object on screen, since this new object is built
                    // from the path alone.
                    mediaObject.showAngle = this@CropActivity.mediaObject.showAngle
                    try {
                        //修改当前的Media
                        val scene = VirtualVideo.createScene()
                        scene.addMedia(mediaObject)
                        projectDraft.mediaInfo.scene = scene
                    } catch (e: InvalidArgumentException) {
                        showToast(e.toString())
                    }
                    projectDraft.asp = currentAspect
                    //保存草稿json
                    projectDraft.saveDraftJson()
                    // A URI string is resolved to a file path first; the media file itself is then
                    // copied into the draft folder as cover.jpg.
                    if (isUriString(path)) {
                        val resolvePath = resolveUriPath(this@CropActivity, path) ?: ""
                        FileUtils.syncCopyFile(File(resolvePath), File(projectDraft.draft.localpath, "cover.jpg"), null)
                    } else {
                        FileUtils.syncCopyFile(File(path), File(projectDraft.draft.localpath, "cover.jpg"), null)
                    }
                    //本地数据库
                    draft.id = FlowSdkInit.draftSource.insertDraft(draft)
                    // A positive id from the database insert counts as success; the id goes back
                    // to the caller and the page closes.
                    if (projectDraft.draft.id > 0) {
                        //返回主页面
                        val intent = FlowPathContracts.getIntent(projectDraft.draft.id)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    } else {
                        showToast("draft save failed")
                    }
                }
            }

            CropType.FUNC_DOODLE -> {
                //涂鸦
                val intent = CropContracts.createAspectIntent(currentAspect)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

            CropType.FUNC_CROP -> {
                val cropView = findViewById<ProportionalCropView>(R.id.pcvView)
                // The rect is returned as 0–1 fractions; the caller turns it into pixels.
                val cropRect = cropView.cropRectF[1]
                val intent = CropContracts.createClipRectIntent(cropRect)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

            else -> {
                // Reached when the config or its function is missing or not handled.
                showToast(getString(R.string.flow_unknown_error))
            }
        }
    }

    override fun init() {
        setupViews()
        // A media path takes priority over a MediaObject; a config with neither closes the page.
        mIntentData?.let {
            //使用的Path
            if (it.mediaPath != null) {
                loadMedia(it.mediaPath!!)
            } else if (it.mediaObject != null) {
                mediaObject = it.mediaObject!!
                //直接裁剪原本的参数
                val maxAsp = CanvasSize.aspectRatio //画布最大比例
                val clipRectF = mediaObject.clipRectF
                // Ratio precedence: the pixel clip rect's own ratio; else the show rect, a share
                // of the canvas, times the canvas ratio, e.g. a full-width, half-height show rect
                // on a 9:16 canvas gives 2 × 0.5625 = 1.125; else the media's width/height.
                currentAspect = if (clipRectF == null || clipRectF.isEmpty) {
                    val showRectF = mediaObject.showRectF
                    if (showRectF == null || showRectF.isEmpty) {
                        mediaObject.width * 1.0f / mediaObject.height
                    } else {
                        showRectF.width() / showRectF.height() * maxAsp
                    }
                } else {
                    clipRectF.width() / clipRectF.height()
                }
                val cropRectF = mediaObject.clipRectF
                // Turns the saved pixel clip into 0–1 fractions of the media size, e.g. left 480
                // on width 1920 becomes 0.25, so the crop view can start from it.
                if (cropRectF != null && !cropRectF.isEmpty) {
                    //1f剪切范围
                    clipRect = RectF(cropRectF.left / it.mediaObject!!.width, cropRectF.top / it.mediaObject!!.height, cropRectF.right / it.mediaObject!!.width, cropRectF.bottom / it.mediaObject!!.height)
                }
                // The preview works on a copy with no clip, full alpha and no rotation, so the
                // whole frame is shown; the saved crop reaches the crop view only through
                // clipRect.
                mediaObject = mediaObject.copy()
                mediaObject.clipRectF = null
                mediaObject.alpha = 1f
                mediaObject.showAngle = 0
                findViewById<RelativeLayout>(R.id.rlVideo).post {
                    previewAspect = 1f * findViewById<RelativeLayout>(R.id.rlVideo).width / findViewById<RelativeLayout>(R.id.rlVideo).height
                    // A fresh object from the path gives the ratio used by the "original" option.
                    val showObject = MediaObject(mediaObject.mediaPath) //显示的可能有旋转，需要处理成旋转后的宽高
                    originalAspect = 1f * showObject.width / showObject.height
                    setupPreview(mediaObject)

                }
            } else {
                // Neither a path nor a MediaObject was supplied, so there is nothing to crop.
                finish()
            }

        } ?: finish()

    }

    override fun getLayoutId(): Int {
        return R.layout.flow_activity_crop
    }

    /**
     * Asks only for storage read access, with its icon; the list is empty when findPermission
     * returns null.
     */
    override suspend fun fetchRequiredPermissions(): List<Permission> {
        val list = mutableListOf<Permission>()
        //视频文件目录
        val storage = MediaUtils.findPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        storage?.also {
            it.icon = R.drawable.common_ic_permission_storage
            list.add(it)
        }
        return list
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view is cleaned up before the engine that was built into it is released.
        findViewById<VirtualVideoView>(R.id.videoView).cleanUp()
        virtualVideo.release()
    }

    companion object {

        @JvmStatic
        fun createIntent(
            context: Context,
            value: CropConfig
        ): Intent {
            // Writes the config under the same key that mIntentData reads.
            return Intent(context, CropActivity::class.java).apply {
                putExtra("param_data", value)
            }
        }
    }

}

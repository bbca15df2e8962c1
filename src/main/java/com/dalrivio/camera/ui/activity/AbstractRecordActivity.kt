/*
 * Serves as the shared base for camera capture screens, linking the view models to RecorderCore
 * and turning recorded files into an activity result. onCreate reads CameraManager.config and sets
 * observers that push beauty, face-adjustment, filter and tone settings into RecorderCore whenever
 * the view models emit. startCapture writes a photo or starts a video at a newly created path.
 * finishCapture then exits, returns the raw paths, copies them into the gallery, or first merges
 * several clips through mergeAndExport. Lifecycle hooks stop active recording on pause and reset
 * the recorder on stop. They call the subclass's restartCapture on resume only after a stop while
 * pendingResume is set.
 */
package com.dalrivio.camera.ui.activity

import android.Manifest
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.lannovo.image2.PathUtils
import com.alvaza.BaseVirtual
import com.alvaza.base.lib.utils.CoreUtils
import com.alvaza.base.lib.utils.InsertToGalleryUtils
import com.alvaza.exception.InvalidArgumentException
import com.alvaza.listener.ExportListener
import com.alvaza.models.MediaObject
import com.alvaza.models.VisualFilterConfig
import com.alvaza.recorder.api.RecorderCore
import com.alvaza.utils.ExportUtils
import com.dalrivio.camera.entry.CameraConfig
import com.dalrivio.camera.entry.CameraManager
import com.dalrivio.camera.viewmodel.CameraViewModel
import com.dalrivio.camera.viewmodel.ToneViewModel
import com.dalrivio.common.base.BaseActivity
import com.dalrivio.common.bean.Permission
import com.dalrivio.common.ui.dialog.OptionsDialog
import com.dalrivio.engine.bean.BeautyFaceInfo2
import app.resids.DrawableResIds
import app.resids.StringIds
import app.callback.ActionCallback
import app.media.MediaUtils
import app.effect.manager.FaceEffectManager
import app.effect.listener.CameraExtraListener
import app.effect.listener.SegmentsListener
import app.sdk.camera.util.CameraSupport
import e.h.a.util.StorageManager

/**
 * 录制基类
 *
 */
abstract class AbstractRecordActivity : BaseActivity() {
    /**
     * Cleared on every onStart; this class never sets it true.
     */
    var cameraStarted = false
    var shotInProgress = false
    /**
     * Read only in onResume, where it must be true together with wasStopped to trigger
     * restartCapture.
     */
    var pendingResume = false
    /**
     * Assigned first thing in onCreate; reading appName, saveDirectory or fetchRequiredPermissions
     * before that throws UninitializedPropertyAccessException.
     */
    lateinit var cameraConfig: CameraConfig

    /**
     * Stays null until registerExtraDrawListener runs, so every use is null-checked; onDestroy
     * releases it.
     */
    protected var extraDrawer: CameraExtraListener? = null
    /**
     * Set in onStop and cleared at the end of every onResume, so a plain pause/resume never counts
     * as a stop.
     */
    var wasStopped = false
    var recordTimer: CountDownTimer? = null
    /**
     * Output file of the most recent startCapture, whether it was a jpg or an mp4.
     */
    var photoPath: String? = null
        private set
    /**
     * Left null unless needsOriginalCopy returned true for the latest photo; starting a video
     * leaves the previous value untouched.
     */
    var originalPhotoPath: String? = null
        private set
    /**
     * ViewModelProvider(this) scopes the model to this activity, so paths and beauty state survive
     * configuration changes.
     */
    val mViewModel: CameraViewModel by lazy {
        ViewModelProvider(this).get(CameraViewModel::class.java)
    }
    val toneViewModel: ToneViewModel by lazy {
        ViewModelProvider(this).get(ToneViewModel::class.java)
    }
    //播放倍率
    var playbackSpeed = 1.0

    /**
     * Artist tag for gallery inserts: the config's artists when set, otherwise the app name
     * string.
     */
    private val appName: String
        get() = if (cameraConfig.artists != null) {
            cameraConfig.artists!!
        } else {
            getString(StringIds.app_name)
        }

    /**
     * Gallery folder for inserts: the config's relativePath when set, otherwise "DCIM/Camera".
     */
    private val saveDirectory: String
        get() = if (cameraConfig.relativePath != null) {
            cameraConfig.relativePath!!
        } else {
            Environment.DIRECTORY_DCIM + "/Camera"
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The config and beautyEnabledData are set before super.onCreate, so cameraConfig is
        // already there if the base class reaches code that reads it.
        CoreUtils.hideVirtualBar(this)
        cameraConfig = CameraManager.config
        mViewModel.beautyEnabledData.value = cameraConfig.isStabilization
        super.onCreate(savedInstanceState)
        // Each emission re-sends the whole beauty state. Skin beauty is always sent. Face
        // adjustments are sent only while isBeautyActive, and otherwise both are cleared with null
        // and real-time face tracking is switched off.
        mViewModel.refreshData.observe(this, object : Observer<String?> {
            override fun onChanged(s: String?) {
                RecorderCore.enableBeauty(mViewModel.skinBeauty)
                if (mViewModel.isBeautyActive) {
                    if (extraDrawer != null) {
                        extraDrawer!!.setRealTimeFace(true)
                    }
                    RecorderCore.enableFaceAdjustment(mViewModel.faceAdjustment)
                    RecorderCore.enableFaceAdjustmentExtra(mViewModel.faceAdjustmentExtra)
                } else {
                    if (extraDrawer != null) {
                        extraDrawer!!.setRealTimeFace(false)
                    }
                    RecorderCore.enableFaceAdjustment(null)
                    RecorderCore.enableFaceAdjustmentExtra(null)
                }
            }
        })
        mViewModel.filterChangedData.observe(this, object : Observer<String?> {
            override fun onChanged(s: String?) {
                applyFilter()
            }
        })
        // Runs after the refresh and filter observers are registered, once per creation.
        mViewModel.resetBeauty()
        // The tone list goes to RecorderCore unchanged, null entries included.
        toneViewModel.configsData.observe(this, object : Observer<List<VisualFilterConfig?>?> {
            override fun onChanged(visualFilterConfigs: List<VisualFilterConfig?>?) {
                applyToneList(visualFilterConfigs)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        if (extraDrawer != null) {
            extraDrawer!!.release()
        }
    }

    /**
     * A recording in progress is stopped as soon as the screen pauses.
     */
    override fun onPause() {
        super.onPause()
        if (RecorderCore.isRecording()) {
            stopRecording()
        }
    }

    override fun onResume() {
        super.onResume()
        // restartCapture needs a real onStop since the last resume plus pendingResume. wasStopped
        // is cleared either way, so the next resume will not restart again.
        if (wasStopped && pendingResume) {
            restartCapture()
        }
        wasStopped = false
    }

    override fun onStart() {
        super.onStart()
        cameraStarted = false
    }

    /**
     * Inserts each file into the gallery and collects the returned paths in input order, so two
     * input paths give a list of two gallery paths.
     */
    private fun saveToGallery(recorderList: List<String>): ArrayList<String> {
        val mDisplay = ArrayList<String>()
        val artistName = appName
        val dir = saveDirectory
        for (temp_path in recorderList) {
            val yesssPath = InsertToGalleryUtils.insert2Gallery(
                this,
                temp_path,
                artistName, dir
            )
            mDisplay.add(yesssPath)
        }
        return mDisplay
    }

    override fun onStop() {
        super.onStop()
        wasStopped = true
        // Clears RecorderCore's prepared state when the screen leaves view, so capture must be set
        // up again on return.
        RecorderCore.resetPrepared()
    }

    override fun onPermissionsReady() {
        init()
    }

    /**
     * Builds the list in a fixed order: audio (skipped when bitrate equals 1), camera, then
     * storage for RecorderLiteActivity only. A null lookup drops that entry, so with bitrate 1 on
     * any other subclass only the camera entry is returned.
     */
    override suspend fun fetchRequiredPermissions(): List<Permission> {
        val permissions = ArrayList<Permission>()
        // no microphone permission is requested in mode 1
        if (cameraConfig.bitrate != 1) {
            val recordPerm = MediaUtils.findPermission(this, Manifest.permission.RECORD_AUDIO)
            if (recordPerm != null) {
                recordPerm.icon = DrawableResIds.ic_permission_audio
                permissions.add(recordPerm)
            }
        }
        val camPerm = MediaUtils.findPermission(this, Manifest.permission.CAMERA)
        if (camPerm != null) {
            camPerm.icon = DrawableResIds.ic_permission_camera
            permissions.add(camPerm)
        }
        if (this is RecorderLiteActivity) {
            val storagePerm = MediaUtils.findPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (storagePerm != null) {
                storagePerm.icon = DrawableResIds.ic_permission_storage
                permissions.add(storagePerm)
            }
        }
        return permissions
    }


    /**
     * Merging happens only when more than one path exists; with zero or one path the listener at
     * once gets RESULT_SUCCESS and no export runs. Paths that throw InvalidArgumentException are
     * skipped, so the merged video may hold fewer clips.
     */
    protected fun mergeAndExport(listener: ExportListener) {
        if (mViewModel.paths.size > 1) {
            val medias: MutableList<MediaObject> = ArrayList()
            for (s in mViewModel.paths) {
                try {
                    val mediaObject = MediaObject(s)
                    medias.add(mediaObject)
                } catch (e: InvalidArgumentException) {
                    e.printStackTrace()
                }
            }
            val path = PathUtils.createPath("camera", "mp4")
            val outputPath = StorageManager.getVideoPath(path)
            ExportUtils.fastExport(
                this,
                medias,
                null,
                outputPath,
                object : ExportListener {
                    override fun onExportStart() {
                        showLoading()
                    }

                    // Progress values are ignored; true is returned for every update.
                    override fun onExporting(progress: Int, max: Int): Boolean {
                        return true
                    }

                    override fun onExportEnd(resultCode: Int, extra: Int, info: String) {
                        // Any code at or above RESULT_SUCCESS counts as success. Only then is the
                        // clip list replaced by the single merged file, and the caller is notified
                        // with extra 0 and empty info in every case.
                        if (resultCode >= BaseVirtual.RESULT_SUCCESS) {
                            mViewModel.clearPaths()
                            mViewModel.addVideo(outputPath, contentResolver)
                        }
                        listener.onExportEnd(resultCode, 0, "")
                    }
                })
        } else {
            listener.onExportEnd(BaseVirtual.RESULT_SUCCESS, 0, "")
        }
    }

    /**
     * Hands the paths back under the "media_list" extra with RESULT_OK, then releases the recorder
     * and finishes through exitRecorder.
     */
    protected fun returnResult(resultList: ArrayList<String>) {
        val intent = Intent()
        intent.putStringArrayListExtra("media_list", resultList)
        setResult(RESULT_OK, intent)
        exitRecorder()
    }

    protected fun returnAllMedia() {
        // Passes a new ArrayList built from the paths, not the view model's own list.
        returnResult(ArrayList(mViewModel.paths))
    }

    private fun completeCapture() {
        // isMusicEnabled decides between returning gallery copies and returning the recorded paths
        // as they are.
        if (cameraConfig.isMusicEnabled) {
            returnResult(saveToGallery(mViewModel.paths))
        } else {
            returnAllMedia()
        }
    }

    private fun applyToneList(list: List<VisualFilterConfig?>?) {
        RecorderCore.setToneList(list)
    }

    /**
     * Resets and then destroys RecorderCore before finish, so the recorder is released even if no
     * result was set.
     */
    fun exitRecorder() {
        RecorderCore.resetPrepared()
        RecorderCore.onDestory()
        finish()
    }

    abstract fun restartCapture()


    /**
     * Forwards only the first face of each segmentation result to the view model, or null when
     * none is found, then registers the listener with RecorderCore using false as the second
     * argument.
     */
    fun registerExtraDrawListener() {
        extraDrawer = FaceEffectManager.createExtraListener(
            this,
            object : SegmentsListener {
                override fun onSegmentsResult(beautyFaceInfo2s: MutableList<BeautyFaceInfo2>) {
                    if (beautyFaceInfo2s.isNotEmpty()) {
                        val faceInfo = beautyFaceInfo2s[0]
                        mViewModel.setBeautyFaceInfo(faceInfo)
                    } else {
                        mViewModel.setBeautyFaceInfo(null)
                    }
                }
            })
        RecorderCore.setCameraExtraDrawListener(extraDrawer, false)
    }

    fun showExitDialog() {
        OptionsDialog.Factory.createWithDefaults(
            this,
            getString(StringIds.dialog_hint),
            getString(StringIds.record_exit_message), true, true,
            object : ActionCallback {
                // Confirming discards every recorded path before going back; cancelling does
                // nothing.
                override fun onSuccess() {
                    mViewModel.clearPaths()
                    onBackPressed()
                }

                override fun onFailure() {}
            }).show()
    }

    fun finishCapture(isPhoto: Boolean) {
        // With no captured media the screen exits without calling setResult.
        if (mViewModel.paths.size <= 0) {
            exitRecorder()
            return
        }
        if (isPhoto) {
            if (cameraConfig.isMusicEnabled) {
                returnResult(saveToGallery(mViewModel.paths))
            } else {
                returnAllMedia()
            }
        } else {
            // For video with isSoundEnabled, clips are merged first. completeCapture then runs on
            // onExportEnd, whatever result code the export reports.
            if (cameraConfig.isSoundEnabled) {
                mergeAndExport(object : ExportListener {
                    override fun onExportStart() {}
                    override fun onExporting(progress: Int, max: Int): Boolean {
                        return true
                    }

                    override fun onExportEnd(resultCode: Int, extra: Int, info: String) {
                        completeCapture()
                    }
                })
            } else {
                completeCapture()
            }
        }
    }

    fun showPermissionDenied() {
        OptionsDialog.Factory.create(
            this,
            getString(StringIds.permission_denied_title),
            getString(StringIds.permission_denied_message),
            getString(StringIds.permission_settings),
            getString(StringIds.dialog_hint),
            false, false,
            object : ActionCallback {
                override fun onSuccess() {
                    // The settings button opens this app's details page and finishes; the other
                    // button only finishes.
                    val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                    val uri = Uri.fromParts("package", packageName, null)
                    intent.data = uri
                    startActivity(intent)
                    finish()
                }

                override fun onFailure() {
                    finish()
                }
            }, null
        ).show()
    }

    fun applyFilter() {
        val config = mViewModel.filterConfig
        // A null filterConfig clears the lookup filter. Otherwise the filter is applied together
        // with its default strength.
        if (config != null) {
            RecorderCore.setFilter(config)
            RecorderCore.setFilterValue(config.defaultValue)
        } else {
            RecorderCore.setLookupFilter(null)
        }
    }

    abstract fun needsOriginalCopy(): Boolean

    fun playShutterSound() {
        try {
            val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
            // Stays silent when the notification stream volume is 0.
            if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) == 0) {
                return
            }
            val mediaPlayer = MediaPlayer.create(
                this,
                Uri.parse("file:///system/media/audio/ui/camera_click.ogg")
            )
            // MediaPlayer.create can return null, so both calls are null-safe, and the player
            // releases itself when playback completes; any exception is only printed.
            mediaPlayer?.setOnCompletionListener { it.release() }
            mediaPlayer?.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun startCapture(imagePath: Boolean) {
        // true takes a jpg photo with quality 100 at a newly created image path; false starts
        // recording an mp4 at a newly created video path.
        if (imagePath) {
            val path = PathUtils.createPath("camera", "jpg")
            photoPath = StorageManager.getImagePath(path)
            var originalPath: String? = null
            if (needsOriginalCopy()) {
                val originalPathFile = PathUtils.createPath("camera_original", "jpg")
                originalPath = StorageManager.getImagePath(originalPathFile)
            }
            originalPhotoPath = originalPath
            // capture type 6 shoots without an explicit picture size
            if (CameraSupport.getCaptureType() == 6) {
                RecorderCore.shotPicture(true, photoPath, originalPhotoPath, 100)
            } else {
                // The picture size comes from the resolution mapped to the view model's current
                // mode.
                val size = CameraSupport.Resolution.sizeOf(mViewModel.mode)
                RecorderCore.shotPicture(true, photoPath, originalPhotoPath, size.width, size.height, 100)
            }
        } else {
            val path = PathUtils.createPath("camera", "mp4")
            photoPath = StorageManager.getVideoPath(path)
            RecorderCore.startRecord(photoPath, null, playbackSpeed)
        }
    }

    /**
     * Checks the recording state again so calls while idle do nothing.
     */
    fun stopRecording() {
        if (RecorderCore.isRecording()) {
            RecorderCore.stopRecord()
        }
    }
}

/*
 * Runs a camera screen that records video segments with a live preview, beauty and filter menus,
 * optional background music and a captured face cover image. `init` reads an optional JSON config,
 * then `initViewCamera` sizes the preview and `restartCapture` builds the recorder settings.
 * `restartCapture` posts `prepare`, which attaches `RecorderCallBack`; `onPrepared` enables
 * focusing and applies beauty and filter. Recording goes from `toggleRecording` to `countdown` to
 * `startRecorder`, and `onRecordEnd` stores each clip and may call `finishRecording`.
 * `finishRecording` exports the clips and returns them with the cover path first. `mSaveCoverPath`
 * is shared by the face label, the recording toggle and the final result.
 */
package com.dalrivio.camera.ui.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lannovo.image2.PathUtils
import com.alvaza.BaseVirtual
import com.alvaza.base.lib.utils.BitmapUtils
import com.alvaza.listener.ExportListener
import com.alvaza.models.Watermark
import com.alvaza.recorder.api.IRecorderCallBackShot
import com.alvaza.recorder.api.RecorderConfig
import com.alvaza.recorder.api.RecorderCore
import com.dalrivio.camera.R
import com.dalrivio.camera.bean.ExtraConfig
import com.dalrivio.camera.entry.CameraManager
import com.dalrivio.camera.zoom.CameraZoomController
import e.h.a.picker.PickerContracts
import e.h.a.listener.SizeListener
import e.h.a.listener.Hideable
import e.h.a.listener.EditorListener
import com.dalrivio.camera.ui.fragment.BeautyFragment
import com.dalrivio.camera.ui.fragment.FilterParentFragment
import com.dalrivio.camera.ui.fragment.MenuMusicFragment
import com.dalrivio.camera.util.RecordSettings
import e.h.a.util.StorageManager
import com.dalrivio.camera.util.formatTime
import com.dalrivio.camera.util.toMillis
import com.dalrivio.camera.util.toSeconds
import com.dalrivio.camera.util.hasEnoughSpace
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.bean.Permission
import app.download.DownloadManager
import com.dalrivio.common.helper.nullArg as bindExtra
import com.dalrivio.common.helper.log
import com.dalrivio.common.utils.CommonUtils
import com.alvaza.utils.UriUtils
import com.dalrivio.common.utils.ViewUtils

import kotlinx.android.synthetic.main.camera_activity_recorder_music.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 录制视频
 */
class RecorderMusicActivity : AbstractRecordActivity(), EditorListener, Hideable {

    companion object {
        const val PARAM_CONFIG = "config"

        /**
         * Builds the launch intent; `configJson` may be null, in which case `init` skips parsing
         * and keeps the default `ExtraConfig`.
         */
        @JvmStatic
        fun newInstance(context: Context, configJson: String?): Intent {
            val intent = Intent(context, RecorderMusicActivity::class.java)
            intent.putExtra(PARAM_CONFIG, configJson)
            return intent
        }
    }

    /**
     * Read from the intent extra named by `PARAM_CONFIG`; null when the caller passed no config.
     */
    private val mConfigJson: String? by bindExtra(PARAM_CONFIG)

    /**
     * The three fragments are created once with the activity and reused, so switching menus shows
     * the same instances instead of rebuilding them.
     */
    private val mMenuFragment = MenuMusicFragment.newInstance()
    private val mBeautyFragment = BeautyFragment.newInstance()
    private val mFilterFragment = FilterParentFragment.newInstance()
    /**
     * Assigned in `registerPermissionLauncher`; `pickMusic` falls back to it only when the SDK
     * picker was not registered.
     */
    private lateinit var mMusicContracts: ActivityResultLauncher<Array<String>>
    private var mSdkMusicContracts: ActivityResultLauncher<Void?>? = null

    private var mExtConfig = ExtraConfig()

    private var mCurrentFragment: BaseFragment? = null
    /**
     * Set once the first cover JPEG is saved; while non-null no further cover is captured, the
     * face label stays hidden, and the path is put first in the returned list.
     */
    private var mSaveCoverPath: String? = null
    /**
     * Volatile because it is set on the main thread and cleared inside an IO coroutine; together
     * with `mSaveCoverPath` it keeps a second save from starting while one is running.
     */
    @Volatile
    private var mCoverSaving: Boolean = false
    private var mRecorderCallBack: RecorderCallBack? = null
    private lateinit var mCameraZoom: CameraZoomController
    /**
     * When true, back presses are ignored entirely.
     */
    private var mFinish: Boolean = false
    /**
     * Time in milliseconds when a face name was last shown; zero until the first name arrives,
     * which blocks the delayed cover capture in `faceText`.
     */
    private var mShotTime: Long = 0L
    private var mSaveFilePath: String? = null

    override fun registerPermissionLauncher() {
        super.registerPermissionLauncher()
        // A cancelled pick (null uri) or a uri that cannot be resolved to a path leaves the
        // current music unchanged.
        mMusicContracts = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            if (uri != null) {
                val path = UriUtils.getAbsolutePath(this, uri)
                if (path != null) {
                    mViewModel.setMusicPath(path)
                }
            }
        }

        // The SDK music picker is registered only when `PickerContracts` supplies a contract; only
        // the first returned path is used and an empty list is ignored.
        PickerContracts.musicContract?.let {
            mSdkMusicContracts = registerForActivityResult(it) { list ->
                if (list != null && list.size > 0) {
                    mViewModel.setMusicPath(list[0])
                }
            }
        }
    }

    /**
     * Each of the audio and camera permissions is added only when `getPermission` returns an entry
     * for it, and the external-storage check may append more to the same list.
     */
    override suspend fun fetchRequiredPermissions(): List<Permission> {
        val list = ArrayList<Permission>()
        CommonUtils.getPermission(this, Manifest.permission.RECORD_AUDIO)?.apply {
            icon = R.drawable.common_ic_permission_audio
            list.add(this)
        }

        CommonUtils.getPermission(this, Manifest.permission.CAMERA)?.apply {
            icon = R.drawable.common_ic_permission_camera
            list.add(this)
        }

        CommonUtils.checkExternalPermission(this, list)
        return list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Every change of the front/back camera value re-enables the light meter on the touch
        // view.
        mViewModel.getCameraFront().observe(this) {
            glTouch?.enableLightMeter()
        }

        // On each refresh skin beauty is reapplied; face adjustments are passed only while beauty
        // is active, otherwise null is passed for both to turn them off. `onPrepared` triggers
        // this through `notifyRefresh`.
        mViewModel.refreshData.observe(this) {
            RecorderCore.enableBeauty(mViewModel.skinBeauty)
            if (mViewModel.isBeautyActive) {
                RecorderCore.enableFaceAdjustment(mViewModel.faceAdjustment)
                RecorderCore.enableFaceAdjustmentExtra(mViewModel.faceAdjustmentExtra)
            } else {
                RecorderCore.enableFaceAdjustment(null)
                RecorderCore.enableFaceAdjustmentExtra(null)
            }
        }

        // The four skin-beauty strengths start at 0.5 on every creation of the activity.
        mViewModel.skinBeauty.setWhitening(0.5f)
        mViewModel.skinBeauty.setBeauty(0.5f)
        mViewModel.skinBeauty.setRuddy(0.5f)
        mViewModel.skinBeauty.setBeautyDetail(0.5f)
    }

    override fun init() {
        mConfigJson?.let {
            try {
                // A config with type 1 switches the view model to mode 1 and overwrites fields of
                // the shared `CameraManager.config`; a string that fails to parse is logged and
                // the activity finishes.
                mExtConfig = Gson().fromJson(it, object : TypeToken<ExtraConfig>() {}.type)
                if (mExtConfig.type == 1) {
                    mViewModel.mode = 1
                    CameraManager.config.let { cfg ->
                        cfg.bitrate = 2
                        cfg.isPauseEnabled = false
                        cfg.isRecordVideo = false
                        cfg.isFullScreen = false
                        cfg.isSoundEnabled = true
                        cfg.isMusicEnabled = false
                        cfg.isStabilization = true
                    }
                }
            } catch (e: Exception) {
                e.log()
                finish()
            }
        }
        // Must follow the config parsing, because `initViewCamera` reads the mode that parsing may
        // have changed.
        initViewCamera()

        supportFragmentManager.beginTransaction().apply {
            replace(R.id.menuFragment, mMenuFragment)
            commitAllowingStateLoss()
        }
    }

    private fun initView(asp: Double) {
        cameraPreview.setAspectRatio(asp)
        // Taps are forwarded as focus points only after the preview is prepared, and never while
        // the front camera is active.
        glTouch.setViewHandler(object : SizeListener {
            override fun onChanged(x: Int, y: Int) {
                if (shotInProgress) {
                    if (RecorderCore.isFaceFront()) return
                    RecorderCore.cameraFocus(x, y, null)
                }
            }
        })

        // Created here and later used by `prepare` and `setZoom2x`; `prepare` is posted from
        // `restartCapture`, which always runs after `initView`, so the lateinit field is set by
        // then.
        mCameraZoom = CameraZoomController(this, null)
        glTouch.bindZoomHandler(mCameraZoom) {
            mViewModel.setProgress(it)
        }
        val tvFaceText = findViewById<TextView>(R.id.tvFaceText)
        ViewUtils.textMarquee(tvFaceText)
        btnTipsClose.setOnClickListener {
            tipsLayout.visibility = View.GONE
        }
    }

    override fun restartCapture() {
        // The output size comes from the current mode, the frame rate is fixed at 24, and the
        // bitrate from `RecordSettings` is multiplied by 1000 before it is passed on.
        val recordSize: BaseVirtual.Size = RecordSettings.getRecordSize(mViewModel.mode)
        val recorderConfig = RecorderConfig()
            .setVideoSize(recordSize.width, recordSize.height)
            .setVideoFrameRate(24)
            .setVideoBitrate(RecordSettings.getVideoBitrate() * 1000)

        // The `!!` requires the camera-front LiveData to already hold a value when capture
        // restarts.
        RecorderCore.setRecorderConfig(
            recorderConfig.setEnableFront(mViewModel.getCameraFront().value!!)
                .setEnableBeautify(false)
                .setKeyFrameTime(cameraConfig.keyFrameTime)
        )
        RecorderCore.setMicFactor(RecordSettings.getMicFactor())
        // `cameraStarted` lets `prepare` run only once per start; `selectRatio` clears it so a new
        // ratio prepares the recorder again. The post delays `prepare` to a later main-thread
        // pass.
        if (!cameraStarted) {
            cameraStarted = true
            cameraParent.post {
                prepare()
            }
        }
    }

    private fun initViewCamera() {
        registerExtraDrawListener()
        // Mode 0 fits the preview to its parent, so the ratio is measured after layout; for
        // example a 1080×1920 parent gives 1080/1920 = 0.5625. Other modes take a fixed ratio from
        // `RecordSettings`.
        if (mViewModel.mode == 0) {
            val parent: ViewGroup = cameraPreview.parent as ViewGroup
            parent.post {
                val asp = parent.width * 1.0 / parent.height
                initView(asp)
                restartCapture()
            }
        } else {
            initView(RecordSettings.getAspectRatio(mViewModel.mode))
            restartCapture()
        }
    }

    private fun prepare() {
        // A fresh callback is attached on each prepare; `onDestroy` drops the reference.
        mRecorderCallBack = RecorderCallBack()
        RecorderCore.prepare(cameraParent, mRecorderCallBack)
        RecorderCore.enableBeauty(false)
        RecorderCore.setCameraZoomHandler(mCameraZoom)
        RecorderCore.setMute(false)
        // The watermark is set only when it is enabled and its path is not blank; otherwise null
        // is set so a watermark from an earlier prepare does not carry over.
        if (cameraConfig.isWatermarkEnabled && cameraConfig.watermarkPath != "") {
            val watermark = Watermark(cameraConfig.watermarkPath)
            watermark.gravity = cameraConfig.watermarkGravity
            watermark.setXAdj(cameraConfig.watermarkXAdj)
            watermark.setYAdj(cameraConfig.watermarkYAdj)
            RecorderCore.setWatermark(watermark)
        } else {
            RecorderCore.setWatermark(null)
        }
    }

    private fun countdown() {
        tvTips.text = getString(R.string.camera_face_tip_6)
        // Recording is refused when no video directory exists, when storage is short, or when the
        // clips already reach a non-zero maximum. For example, a maximum of 15 with 15 already
        // recorded shows the max-duration toast, while a maximum of 0 never blocks.
        val path: String? = StorageManager.getVideoDir()
        if (path == null) {
            showToast(getString(R.string.camera_error_path))
            return
        }

        if (!hasEnoughSpace(path)) {
            showToast(getString(R.string.camera_sd_not_enough_record))
            return
        }
        if (cameraConfig.maxDuration != 0f && mViewModel.totalDuration >= cameraConfig.maxDuration) {
            showToast(getString(R.string.camera_duration_max))
            return
        }
        // The speed is taken from the menu at countdown time and used by `startRecorder` for the
        // whole segment.
        playbackSpeed = mMenuFragment.speed
        tvWaiting.visibility = View.VISIBLE
        // Any earlier countdown is cancelled so that two timers cannot both start the recorder.
        recordTimer?.cancel()
        // Runs a three-second countdown that updates the label once per second, then hides it and
        // starts recording.
        recordTimer = object : CountDownTimer(3000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                tvWaiting.text = millisUntilFinished.toSeconds().toInt().toString()
            }

            override fun onFinish() {
                tvWaiting.visibility = View.GONE
                startRecorder()
            }
        }.start()
    }

    private fun shotPicture(bitmap: Bitmap) {
        // Only the first capture proceeds; later calls return while a save is running or after a
        // cover already exists.
        if (mSaveCoverPath == null && !mCoverSaving) {
            mCoverSaving = true
            // Saves the bitmap as a full-quality JPEG off the main thread, then switches the
            // overlay drawer off real-time face mode. On failure the path stays null, so a later
            // face callback can try again.
            lifecycleScope.launch(Dispatchers.IO) {
                val name: String = PathUtils.getDisplayName("camera", "jpg")
                val path: String = StorageManager.getImagePath(name)
                try {
                    BitmapUtils.saveBitmapToFile(bitmap, 100, path)
                    mSaveCoverPath = path
                    extraDrawer?.setComebackBitmap(true)
                    extraDrawer?.setRealTimeFace(false)
                } catch (e: Exception) {
                    e.log()
                } finally {
                    mCoverSaving = false
                }
            }
        }
    }

    /**
     * 开始录制
     */
    private fun startRecorder() {
        // Each segment gets its own new file; the path is kept so `onRecordEnd` can add it to the
        // view model.
        val name: String = PathUtils.getDisplayName("camera", "mp4")
        mSaveFilePath = StorageManager.getVideoPath(name)
        val speed = playbackSpeed
        RecorderCore.startRecord(mSaveFilePath, null, speed)
        tvTips.text = getString(R.string.camera_face_tip_8)
    }

    override fun getLayoutId(): Int = R.layout.camera_activity_recorder_music

    override fun onBackPressed() {
        if (mFinish) return
        // Back presses are handled in order: the open second-level menu, then a running countdown,
        // then the menu fragment (any result other than -1 means it consumed the press), and
        // finally exit, asking first when clips exist.
        if (menuLevelTwo.visibility == View.VISIBLE) {//二级菜单
            mCurrentFragment?.apply {
                onBackPressed()
                return
            }
        }
        if (tvWaiting.visibility == View.VISIBLE) {//关闭计时
            tvWaiting.visibility = View.GONE
            recordTimer?.cancel()
            return
        }

        if (mMenuFragment.onBackPressed() != -1) {
            return
        }
        if (mViewModel.paths.size > 0) {
            showExitDialog()
        } else {
            exitRecorder()
        }
    }

    /**
     * Unhooks the touch handlers and the callback, releases the recorder and cancels all pending
     * downloads.
     */
    override fun onDestroy() {
        super.onDestroy()
        glTouch.setViewHandler(null)
        glTouch.bindZoomHandler(null, null)
        mRecorderCallBack = null
        RecorderCore.onDestory()
        DownloadManager.cancelAll()
    }

    /**
     * Once a cover exists, this only hides the face label. Otherwise it updates the label on the
     * UI thread from the detected face name.
     */
    fun faceText(name: String?) {
        if (mSaveCoverPath != null) {
            if (tvFaceText.visibility == View.VISIBLE) {
                runOnUiThread {
                    tvFaceText.visibility = View.GONE
                }
            }
            return
        }
        runOnUiThread {
            if (name != null) {
                tvFaceText.text = name
                if (tvFaceText.visibility == View.GONE) {
                    tvFaceText.visibility = View.VISIBLE
                }
                mShotTime = System.currentTimeMillis()
            } else {
                if (tvFaceText.visibility == View.VISIBLE) {
                    tvFaceText.visibility = View.GONE
                }
                // A cover is captured when the name disappears more than 500 ms after it was last
                // shown. For example, a name shown at t=1000 and then null at t=1600 triggers a
                // capture, while null at t=1400 does not.
                if (mShotTime > 0 && System.currentTimeMillis() - mShotTime > 500) {
                    mViewModel.getBeautyFaceInfo()?.bitmap?.let { bitmap ->
                        shotPicture(bitmap)
                    }
                }
            }

            // While recording, every call hides the label and tries to capture a cover from the
            // current face bitmap.
            if (RecorderCore.isRecording()) {
                tvFaceText.visibility = View.GONE
                //录制绑定人脸
                mViewModel.getBeautyFaceInfo()?.bitmap?.let {
                    shotPicture(it)
                }
            }
        }
    }

    override fun hide() {
        hideFragment()
    }

    /**
     * Hides the current second-level fragment and adds the new one on its first use or simply
     * shows it again after that. It then slides the second-level panel in and hides the main menu.
     */
    private fun changeFragment(fragment: BaseFragment) {
        supportFragmentManager.beginTransaction().apply {
            if (mCurrentFragment != null) {
                hide(mCurrentFragment!!)
            }
            if (!fragment.isAdded) {
                remove(fragment)
                add(R.id.fragment, fragment).show(fragment)
            } else {
                show(fragment)
            }
            commitAllowingStateLoss()
        }
        menuLevelTwo.isClickable = true
        menuLevelTwo.visibility = View.VISIBLE
        val animation = AnimationUtils.loadAnimation(this,
            R.anim.menu_level_two_in)
        menuLevelTwo.startAnimation(animation)
        mCurrentFragment = fragment
        menuFragment.visibility = View.GONE
    }

    /**
     * Reverses `changeFragment`: hides the open fragment, clears the reference and brings back the
     * main menu.
     */
    private fun hideFragment() {
        mCurrentFragment?.let {
            supportFragmentManager.beginTransaction().apply {
                hide(it)
                commitAllowingStateLoss()
            }
        }
        mCurrentFragment = null
        menuLevelTwo.visibility = View.GONE
        menuFragment.visibility = View.VISIBLE
    }

    /**
     * With no clips this exits at once. A type 1 config with less than 1 of total duration
     * discards the clips and warns instead of exporting.
     */
    override fun finishRecording() {
        if (mViewModel.paths.isEmpty()) {
            exitRecorder()
            return
        }
        if (mExtConfig.type == 1 && mViewModel.totalDuration < 1) {
            mViewModel.clearPaths()
            showToast(getString(R.string.camera_duration_min))
            return
        }
        mergeAndExport(object : ExportListener {
            // The result list ignores the export result code and puts the cover first; for example
            // a cover `c.jpg` and clips `a`, `b` give `[c.jpg, a, b]`.
            override fun onExportEnd(result: Int, extra: Int, info: String?) {
                val list = ArrayList<String>()
                list.addAll(mViewModel.paths)
                if (mSaveCoverPath != null) {
                    list.add(0, mSaveCoverPath!!)
                }
                returnResult(list)
            }

            override fun onExportStart() {

            }

            override fun onExporting(current: Int, total: Int): Boolean {
                return true
            }

        })
    }

    override fun onCancel() {
        onBackPressed()
    }

    /**
     * Stops when recording; otherwise it starts the countdown, first asking the drawer for a
     * comeback bitmap when no cover has been saved yet.
     */
    override fun toggleRecording(isTouch: Boolean) {
        if (RecorderCore.isRecording()) {
            stopRecording()
        } else {
            if (mSaveCoverPath == null) {
                showToast(getString(R.string.camera_face_tip_6))
                extraDrawer?.setComebackBitmap(true)
            }
            countdown()
        }
    }

    /**
     * 选择音乐
     */
    override fun pickMusic() {
        // The SDK picker is preferred when it was registered; otherwise the system document picker
        // opens for any audio type.
        if (mSdkMusicContracts != null) {
            mSdkMusicContracts!!.launch(null)
        } else {
            mMusicContracts.launch(arrayOf("audio/*"))
        }
    }

    fun onAlbum() {

    }

    override fun showBeauty() {
        changeFragment(mBeautyFragment)
    }

    fun onBeautyNew() {

    }

    fun onSetting() {

    }

    fun onSticker() {

    }

    /**
     * Changing the ratio marks the preview as not ready and resets the recorder before the view is
     * rebuilt, so `restartCapture` prepares it again for the new size.
     */
    override fun selectRatio(ratio: Int) {
        mViewModel.mode = ratio
        shotInProgress = false
        cameraStarted = false
        RecorderCore.resetPrepared()
        initViewCamera()
    }

    override fun showFilter() {
        changeFragment(mFilterFragment)
    }

    /**
     * Zoom is set to 2 when `zoom2x` is true and 1 otherwise.
     */
    override fun setZoom2x(zoom2x: Boolean) {
        mCameraZoom.setZoom(if (zoom2x) 2f else 1f)
    }

    override fun needsOriginalCopy(): Boolean {
        return false
    }

    inner class RecorderCallBack : IRecorderCallBackShot {
        override fun onCamera(result: Int, resultInfo: String) {
            // Only a result of -2 marks the preview as not ready and shows the permission-denied
            // screen.
            if (result == -2) {
                shotInProgress = false
                showPermissionDenied()
            }
        }

        override fun onPrepared(result: Int, resultInfo: String) {

            // Only a result of 1 enables focusing, real-time face detection, the filter, beauty
            // refresh and tone setup, and resets zoom to 1.
            if (result == 1) {
                shotInProgress = true
                glTouch.resetFocus()
                extraDrawer?.setRealTimeFace(true)
                applyFilter()
                mViewModel.notifyRefresh()
                toneViewModel.onCameraPrepared()
                mCameraZoom.setZoom(1f)
            }
        }

        override fun onPermissionFailed(result: Int, resultInfo: String) {
            showPermissionDenied()
        }

        override fun onGetRecordStatus(recordState: Int, recordFps: Int, recordingTime: Int) {
            // Position is the length already recorded, converted by `toMillis`, plus the state
            // value of the current segment.
            val position: Int = toMillis(mViewModel.totalDuration) + recordState
            val cameraTotalTime = toMillis(cameraConfig.maxDuration)
            // Stops once a positive limit is passed: with a limit of 15000 and a position of 15001
            // recording stops, and a limit of 0 never matches the range.
            if (cameraTotalTime in 1 until position) {
                stopRecording()
            }
            mViewModel.showMessage(formatTime(position), recordFps)
        }

        /**
         * Set by `onRecordFailed` so that the next begin callback only clears it instead of
         * switching the UI to recording.
         */
        private var mIsFailed = false

        override fun onRecordBegin(result: Int, resultInfo: String) {
            if (mIsFailed == false && result == 1) {
                tvWaiting.visibility = View.GONE
                hideFragment()
                mMenuFragment.setRecorderUI(true)
            } else {
                mIsFailed = false
            }
        }

        override fun onRecordFailed(result: Int, resultInfo: String) {
            mIsFailed = true
            // A result of -16 shows the record error with the code appended, and -3 shows the
            // audio-permission message; other codes only reset the UI.
            when (result) {
                -16 -> showToast(getString(R.string.camera_error_record) + result)
                -3 -> showToast(getString(R.string.camera_error_permission_audio))
            }
            mMenuFragment.setRecorderUI(false)
            tvTips.text = getString(R.string.camera_face_tip_7)
        }

        override fun onRecordEnd(result: Int, resultInfo: String) {
            // After a stop flagged by `wasStopped`, the recorder is reset so it must be prepared
            // again.
            if (wasStopped) {
                wasStopped = false
                RecorderCore.resetPrepared()
            }
            mMenuFragment.setRecorderUI(false)
            // A result of 1 or more with a known path stores the clip; when not in full-screen
            // mode each stored clip leads straight to `finishRecording`.
            if (result >= 1 && mSaveFilePath != null) {
                mViewModel.addVideo(mSaveFilePath!!, null)
                if (!cameraConfig.isFullScreen) {
                    finishRecording()
                }
            }
            tvTips.text = getString(R.string.camera_face_tip_7)
        }

        override fun onScreenShot(result: Int, shotMessageOrPath: String?) {
        }
    }
}

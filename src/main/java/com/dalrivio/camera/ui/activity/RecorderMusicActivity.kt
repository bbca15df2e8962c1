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
import com.dalrivio.camera.handler.CameraZoomHandler
import e.h.a.picker.PickerContracts
import com.dalrivio.camera.listener.OnCameraViewListener
import com.dalrivio.camera.listener.OnRecorderMenuLevelTwoListener
import com.dalrivio.camera.listener.OnRecorderMenuListener
import com.dalrivio.camera.ui.fragment.BeautyFragment
import com.dalrivio.camera.ui.fragment.FilterParentFragment
import com.dalrivio.camera.ui.fragment.MenuMusicFragment
import com.dalrivio.camera.utils.CameraConfiguration
import com.dalrivio.camera.utils.CameraPathUtils
import com.dalrivio.camera.utils.CameraUtils
import com.dalrivio.camera.utils.CheckSDSizeUtils
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.bean.Permission
import com.dalrivio.common.download.DownloadManager
import com.dalrivio.common.helper.bindExtra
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
class RecorderMusicActivity : AbstractRecordActivity(), OnRecorderMenuListener, OnRecorderMenuLevelTwoListener {

    companion object {
        const val PARAM_CONFIG = "config"

        @JvmStatic
        fun newInstance(context: Context, configJson: String?): Intent {
            val intent = Intent(context, RecorderMusicActivity::class.java)
            intent.putExtra(PARAM_CONFIG, configJson)
            return intent
        }
    }

    private val mConfigJson: String? by bindExtra(PARAM_CONFIG)

    private val mMenuFragment = MenuMusicFragment.newInstance()
    private val mBeautyFragment = BeautyFragment.newInstance()
    private val mFilterFragment = FilterParentFragment.newInstance()
    private lateinit var mMusicContracts: ActivityResultLauncher<Array<String>>
    private var mMusicContracts2: ActivityResultLauncher<Void>? = null

    private var mExtConfig = ExtraConfig()

    private var mCurrentFragment: BaseFragment? = null
    private var mSaveCoverPath: String? = null
    private var mRecorderCallBack: RecorderCallBack? = null
    private lateinit var mCameraZoom: CameraZoomHandler
    private var mFinish: Boolean = false
    private var mShotTime: Long = 0L

    override fun initRegisterContract() {
        super.initRegisterContract()
        mMusicContracts = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            if (uri != null) {
                val path = UriUtils.getAbsolutePath(this, uri)
                // URIs that cannot be resolved to a file path are ignored.
                if (path != null) {
                    mViewModel.addMusicPath(path)
                }
            }
        }

        // The SDK-supplied picker is registered only when a contract exists. Otherwise onMusic
        // falls back to the document picker.
        PickerContracts.musicContract?.let {
            mMusicContracts2 = registerForActivityResult(it) { list ->
                if (list != null && list.size > 0) {
                    // Only the first returned path is used.
                    mViewModel.addMusicPath(list[0])
                }
            }
        }
    }

    override suspend fun initPermissions(): List<Permission>? {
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

        mViewModel.getCameraFront().observe(this) {
            glTouch?.updateFocus()
        }

        // Face adjustments are applied only when isFace is set. Otherwise both are cleared with
        // null.
        mViewModel.getBeautyLiveData().observe(this) {
            RecorderCore.enableBeauty(mViewModel.beauty)
            if (mViewModel.isFace) {
                RecorderCore.enableFaceAdjustment(mViewModel.face)
                RecorderCore.enableFaceAdjustmentExtra(mViewModel.faceAdjust)
            } else {
                RecorderCore.enableFaceAdjustment(null)
                RecorderCore.enableFaceAdjustmentExtra(null)
            }
        }

        // Default beauty strengths are set after the observers are registered.
        mViewModel.beauty.whitening = 0.5f
        mViewModel.beauty.beauty = 0.5f
        mViewModel.beauty.ruddy = 0.5f
        mViewModel.beauty.beautyDetail = 0.5f
    }

    override fun init() {
        mConfigJson?.let {
            try {
                mExtConfig = Gson().fromJson(it, object : TypeToken<ExtraConfig>() {}.type)
                // Config type 1 forces aspect type 1 and overrides the listed camera options.
                if (mExtConfig.type == 1) {
                    mViewModel.nRecordAspType = 1
                    CameraManager.config.let { cfg ->
                        cfg.cameraSupport = 2
                        cfg.hideMusic = false
                        cfg.hideFilter = false
                        cfg.multiShoot = false
                        cfg.mergeMedia = true
                        cfg.insertGallery = false
                        cfg.faceFront = true
                    }
                }
            } catch (e: Exception) {
                e.log()
                finish()
            }
        }
        // Permissions are treated as granted from here on.
        mPermissionGranted = true

        initViewCamera()

        supportFragmentManager.beginTransaction().apply {
            replace(R.id.menuFragment, mMenuFragment)
            commitAllowingStateLoss()
        }
    }

    private fun initView(asp: Double) {
        cameraPreview.setAspectRatio(asp)
        glTouch.setViewHandler(object : OnCameraViewListener {
            override fun onSingleTapUp(x: Int, y: Int) {
                if (mCameraPrepared) {
                    // Tap focus is skipped while face-front mode is on.
                    if (RecorderCore.isFaceFront()) return
                    RecorderCore.cameraFocus(x, y, null)
                }
            }
        })

        mCameraZoom = CameraZoomHandler(this)
        glTouch.setZoomHandler(mCameraZoom) {
            mViewModel.updateZoom(it)
        }
        val tvFaceText = findViewById<TextView>(R.id.tvFaceText)
        ViewUtils.textMarquee(tvFaceText)
        btnTipsClose.setOnClickListener {
            tipsLayout.visibility = View.GONE
        }
    }

    override fun initCamera() {
        val recordSize: BaseVirtual.Size = CameraConfiguration.getRecorderSize(mViewModel.nRecordAspType)
        val recorderConfig = RecorderConfig()
            .setVideoSize(recordSize.width, recordSize.height)
            .setVideoFrameRate(24)
            .setVideoBitrate(CameraConfiguration.getRecorderBitrate() * 1000)

        RecorderCore.setRecorderConfig(
            recorderConfig.setEnableFront(mViewModel.getCameraFront().value!!)
                .setEnableBeautify(false)
                .setKeyFrameTime(mCameraConfig.keyFrameTime)
        )
        RecorderCore.setMicFactor(CameraConfiguration.getRecordMicFactor())
        // Prepare runs once per setup. onRatio clears the flag so a new size prepares again.
        // Posting defers prepare until cameraParent has been laid out.
        if (!mRecordPrepared) {
            mRecordPrepared = true
            cameraParent.post {
                prepare()
            }
        }
    }

    private fun initViewCamera() {
        initAI()
        // Type 0 takes its ratio from the preview parent's laid-out size, so it waits for layout.
        // For example, 1080 x 1920 gives 0.5625.
        if (mViewModel.nRecordAspType == 0) {
            val parent: ViewGroup = cameraPreview.parent as ViewGroup
            parent.post {
                val asp = parent.width * 1.0 / parent.height
                initView(asp)
                initCamera()
            }
        } else {
            initView(CameraConfiguration.getProportion(mViewModel.nRecordAspType))
            initCamera()
        }
    }

    private fun prepare() {
        mRecorderCallBack = RecorderCallBack()
        RecorderCore.prepare(cameraParent, mRecorderCallBack)
        RecorderCore.enableBeauty(false)
        RecorderCore.setCameraZoomHandler(mCameraZoom)
        RecorderCore.setMute(false)
        // An enabled watermark with an empty path is treated as disabled.
        if (mCameraConfig.enabledWatermark && mCameraConfig.watermarkPath != "") {
            val watermark = Watermark(mCameraConfig.watermarkPath)
            watermark.gravity = mCameraConfig.watermarkGravity
            watermark.xAdj = mCameraConfig.watermarkAdjX
            watermark.yAdj = mCameraConfig.watermarkAdjY
            RecorderCore.setWatermark(watermark)
        } else {
            RecorderCore.setWatermark(null)
        }
    }

    private fun countdown() {
        tvTips.text = getString(R.string.camera_face_tip_6)
        val path: String? = CameraPathUtils.getRdVideo()
        if (path == null) {
            onToast(getString(R.string.camera_error_path))
            return
        }

        if (!CheckSDSizeUtils.isThanCurrentSize(path)) {
            onToast(getString(R.string.camera_sd_not_enough_record))
        }
        // A limit of 0 means no maximum. Otherwise, starting again is refused once the total
        // reaches the limit.
        if (mCameraConfig.limitMaxTime != 0f && mViewModel.recorderTotalTime >= mCameraConfig.limitMaxTime) {
            onToast(getString(R.string.camera_duration_max))
            return
        }
        mSpeed = mMenuFragment.getSpeed()
        tvWaiting.visibility = View.VISIBLE
        // Any earlier countdown is cancelled so two timers cannot both start recording.
        mCountDownTimer?.cancel()
        // Three-second countdown that ticks every second. Recording starts only when it finishes.
        mCountDownTimer = object : CountDownTimer(3000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                delayText(tvWaiting, millisUntilFinished)
            }

            override fun onFinish() {
                tvWaiting.visibility = View.GONE
                startRecorder()
            }
        }.start()
    }

    private fun shotPicture(bitmap: Bitmap) {
        // Only the first saved cover counts. Once mSaveCoverPath is set, later calls do nothing,
        // and saving happens off the main thread.
        if (mSaveCoverPath == null) {
            lifecycleScope.launch(Dispatchers.IO) {
                val name: String = PathUtils.getDisplayName("camera", "jpg")
                val path: String = CameraPathUtils.getImagePath(name)
                try {
                    BitmapUtils.saveBitmapToFile(bitmap, 100, path)
                    mSaveCoverPath = path
                    mExtraDrawListener?.setComebackBitmap(true)
                    mExtraDrawListener?.setFace(false)
                } catch (e: Exception) {
                    e.log()
                }
            }
        }
    }

    /**
     * 开始录制
     */
    private fun startRecorder() {
        val name: String = PathUtils.getDisplayName("camera", "mp4")
        mSaveFilePath = CameraPathUtils.getVideoPath(name)
        val speed = mSpeed
        RecorderCore.startRecord(mSaveFilePath, null, speed)
        tvTips.text = getString(R.string.camera_face_tip_8)
    }

    override fun getLayoutId(): Int = R.layout.camera_activity_recorder_music

    override fun onBackPressed() {
        if (mFinish) return
        // Back is handled in order: second-level menu, countdown, menu fragment, then leaving the
        // camera.
        if (menuLevelTwo.visibility == View.VISIBLE) {//二级菜单
            mCurrentFragment?.apply {
                onBackPressed()
                return
            }
        }
        // Closing the countdown cancels it, so recording never starts.
        if (tvWaiting.visibility == View.VISIBLE) {//关闭计时
            tvWaiting.visibility = View.GONE
            mCountDownTimer?.cancel()
            return
        }

        // -1 means the menu fragment did not handle back.
        if (mMenuFragment.onBackPressed() != -1) {
            return
        }
        // Recorded clips trigger a discard prompt instead of closing at once.
        if (mViewModel.getRecorderList().size > 0) {
            onGiveUpAlert()
        } else {
            finishCamera()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        glTouch.setViewHandler(null)
        glTouch.setZoomHandler(null, null)
        mRecorderCallBack = null
        RecorderCore.onDestory()
        DownloadManager.closeAll()
    }

    override fun faceText(name: String?) {
        // After a cover exists, face names are no longer shown and the label is only hidden.
        if (mSaveCoverPath != null) {
            if (tvFaceText.visibility == View.VISIBLE) {
                // View changes are posted to the UI thread because this callback may arrive
                // elsewhere.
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
                // A cover is taken only when the face label disappears more than 500 ms after a
                // name was last shown. A name at 1000 ms followed by null at 1600 ms gives 600 >
                // 500 and takes the shot. If no name was ever seen, mShotTime stays 0 and no shot
                // is taken.
                if (mShotTime > 0 && System.currentTimeMillis() - mShotTime > 500) {
                    mViewModel.getBeautyFaceInfo()?.bitmap?.let { bitmap ->
                        shotPicture(bitmap)
                    }
                }
            }

            // While recording, the label stays hidden and the current face bitmap is offered as
            // the cover. shotPicture keeps only the first one.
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

    private fun changeFragment(fragment: BaseFragment) {
        supportFragmentManager.beginTransaction().apply {
            if (mCurrentFragment != null) {
                // The previous panel is hidden, not removed, so its state survives switching.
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
            R.anim.camera_slide_in)
        menuLevelTwo.startAnimation(animation)
        mCurrentFragment = fragment
        // The main menu is hidden while a second-level panel is open. hideFragment restores it.
        menuFragment.visibility = View.GONE
    }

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

    override fun onNext() {
        if (mViewModel.getRecorderList().isEmpty()) {
            finishCamera()
            return
        }
        // Type 1 needs a total of at least 1. A shorter take discards every recording instead of
        // merging.
        if (mExtConfig.type == 1 && mViewModel.recorderTotalTime < 1) {
            mViewModel.clearAll()
            onToast(getString(R.string.camera_duration_min))
            return
        }
        mergeMedia(object : ExportListener {
            override fun onExportEnd(result: Int, extra: Int, info: String?) {
                val list = ArrayList<String>()
                list.addAll(mViewModel.getRecorderList())
                if (mSaveCoverPath != null) {
                    // The cover image always goes first, ahead of the recorded clips.
                    list.add(0, mSaveCoverPath!!)
                }
                onResult(list)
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

    override fun onRecorder(isTouch: Boolean) {
        if (RecorderCore.isRecording()) {
            stopRecorder()
        } else {
            // Without a cover, the user is prompted to show a face, but the countdown still runs.
            if (mSaveCoverPath == null) {
                onToast(getString(R.string.camera_face_tip_6))
                mExtraDrawListener?.setComebackBitmap(true)
            }
            countdown()
        }
    }

    /**
     * 选择音乐
     */
    override fun onMusic() {
        // The SDK picker is preferred when registered. The fallback opens documents limited to
        // audio types.
        if (mMusicContracts2 != null) {
            mMusicContracts2!!.launch(null)
        } else {
            mMusicContracts.launch(arrayOf("audio/*"))
        }
    }

    override fun onAlbum() {

    }

    override fun onBeauty() {
        changeFragment(mBeautyFragment)
    }

    override fun onBeautyNew() {

    }

    override fun onSetting() {

    }

    override fun onSticker() {

    }

    override fun onRatio(ratio: Int) {
        mViewModel.onRatio(ratio)
        mCameraPrepared = false
        mRecordPrepared = false
        // Changing ratio clears both prepared flags and resets the core, so the camera is rebuilt
        // with the new size.
        RecorderCore.resetPrepared()
        initViewCamera()
    }

    override fun onFilter() {
        changeFragment(mFilterFragment)
    }

    override fun swtich2X(zoom2x: Boolean) {
        mCameraZoom.setZoom(if (zoom2x) 2f else 1f)
    }

    override fun enableOriginal(): Boolean {
        return false
    }

    inner class RecorderCallBack : IRecorderCallBackShot {
        override fun onCamera(result: Int, resultInfo: String) {
            // Result -2 marks the camera unprepared and asks for permissions.
            if (result == -2) {
                mCameraPrepared = false
                onPermissionsAlert()
            }
        }

        override fun onPrepared(result: Int, resultInfo: String) {

            if (result == 1) {
                mCameraPrepared = true
                glTouch.onPrepared()
                mExtraDrawListener?.setFace(true)
                setFilter()
                mViewModel.freshBeauty()
                mToneViewModel.updateAdjustConfig()
                // Zoom returns to 1x on every successful prepare.
                mCameraZoom.setZoom(1f)
            }
        }

        override fun onPermissionFailed(result: Int, resultInfo: String) {
            onPermissionsAlert()
        }

        override fun onGetRecordStatus(recordState: Int, recordFps: Int, recordingTime: Int) {
            // The display shows the same position used for the limit check.
            val position: Int = CameraUtils.s2ms(mViewModel.recorderTotalTime) + recordState
            val cameraTotalTime = CameraUtils.s2ms(mCameraConfig.limitMaxTime)
            // Stops recording once the converted limit is at least 1 and strictly below the
            // running position, which is the earlier total plus the current recordState. A limit
            // of 0 never stops recording. For example, a limit of 15000 and a position of 15200
            // stop it, but a position of exactly 15000 does not.
            if (cameraTotalTime in 1 until position) {
                stopRecorder()
            }
            mViewModel.screenDuration(CameraUtils.stringForTime(position), recordFps)
        }

        private var mIsFailed = false

        override fun onRecordBegin(result: Int, resultInfo: String) {
            // A begin that follows a failure is ignored and only clears the flag, so the menu does
            // not switch to the recording state for it.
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
            when (result) {
                -16 -> onToast(getString(R.string.camera_error_code) + result)
                -3 -> onToast(getString(R.string.camera_error_permission_audio))
            }
            mMenuFragment.setRecorderUI(false)
            tvTips.text = getString(R.string.camera_face_tip_7)
        }

        override fun onRecordEnd(result: Int, resultInfo: String) {
            // A pending camera recycle is done only after recording has ended.
            if (mRecycleCamera) {
                mRecycleCamera = false
                RecorderCore.resetPrepared()
            }
            mMenuFragment.setRecorderUI(false)
            // A clip is kept only on a positive result with a path. Without multiShoot, each
            // finished clip goes straight to merging and returns results.
            if (result >= 1 && mSaveFilePath != null) {
                mViewModel.addCameraPath(mSaveFilePath!!, null)
                if (!mCameraConfig.multiShoot) {
                    onNext()
                }
            }
            tvTips.text = getString(R.string.camera_face_tip_7)
        }

        override fun onScreenShot(result: Int, shotMessageOrPath: String?) {
        }
    }
}

/*
 * Runs a reduced camera screen. It sizes the preview, configures and prepares RecorderCore, and
 * acts on LiteMenuListener actions: mode, flash, camera flip, beauty, grid, countdown capture and
 * album pick. A preview is set up from init or selectMode through setupPreview and restartCapture,
 * which posts prepareRecorder once per mode, guarded by recorderPrepared.
 * RecorderCallback.onPrepared then marks the camera started, reapplies the filter and resets zoom.
 * Captured or picked paths go into mViewModel, and checkSelectionAndProceed either finishes with
 * them or exits.
 */
package com.dalrivio.camera.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import com.alvaza.base.lib.ui.PreviewFrameLayout
import com.alvaza.base.lib.utils.LogUtil
import com.alvaza.models.Watermark
import com.alvaza.recorder.api.IRecorderCallBackShot
import com.alvaza.recorder.api.RecorderConfig
import com.alvaza.recorder.api.RecorderCore
import com.dalrivio.camera.R
import e.h.a.listener.Hideable
import e.h.a.listener.SizeListener
import e.h.a.picker.PickerContracts
import com.dalrivio.camera.ui.fragment.FilterParentFragment
import com.dalrivio.camera.ui.lite.LiteMenuListener
import com.dalrivio.camera.ui.lite.MenuFragment
import com.dalrivio.camera.ui.lite.popup.CameraMenuPopup
import com.dalrivio.camera.util.RecordSettings
import com.dalrivio.camera.util.toSeconds
import com.dalrivio.camera.widget.GlTouchView
import com.dalrivio.camera.zoom.CameraZoomController
import com.dalrivio.common.base.BaseFragment

/**
 * 精简版录制界面
 */
class RecorderLiteActivity : AbstractRecordActivity(), LiteMenuListener, Hideable {
    /**
     * The level-two fragment now shown in fragmentContainer, or null while the level-two panel is
     * hidden; onBackPressed forwards back presses to it.
     */
    private var currentFragment: BaseFragment? = null
    /**
     * A new instance is made on each prepareRecorder call and passed to RecorderCore.prepare;
     * onDestroy clears it.
     */
    private var recorderCallback: RecorderCallback? = null
    /** the preview has been prepared for the current mode */
    private var recorderPrepared = false
    /**
     * Stays null when PickerContracts.albumContract is null, and then applyTone does nothing.
     */
    private var photoPicker: ActivityResultLauncher<Void?>? = null

    /**
     * 获取预览缩放监听处理器
     */
    private var cameraZoomHandler: CameraZoomController? = null

    /**
     * 菜单
     */
    private var menuFragment: MenuFragment? = MenuFragment.newInstance()

    /**
     * 滤镜
     */
    private val filterFragment = FilterParentFragment.newInstance()

    /**
     * 记录时间
     */
    private var recordProgress = 0
    /**
     * Written only by onGetRecordStatus, as recordProgress plus the status it reports.
     */
    private var recordStatus = 0
    /**
     * Cached from RecorderCore.isFaceFront by onCamera and syncFaceFrontState; toggleFlash and
     * flipCamera read this cache, not the core.
     */
    private var faceFront = true
    /**
     * 是否为拍照
     */
    private var takePhoto = true
    /**
     * setBeautyEnabled posts this 1000 ms after showing the tip; it plays the out animation and
     * then hides the tip.
     */
    private val hideTipRunnable: Runnable = object : Runnable {
        override fun run() {
            val tipId = R.id.tvCameraTip
            findViewById<TextView>(tipId).startAnimation(
                AnimationUtils.loadAnimation(this@RecorderLiteActivity, R.anim.camera_tip_out)
            )
            findViewById<TextView>(tipId).visibility = View.GONE
        }
    }

    /**
     * Unbinds the focus listener and zoom handler from GlTouchView so the view keeps no reference
     * to this activity's listeners, then drops both fields.
     */
    override fun onDestroy() {
        super.onDestroy()

        findViewById<GlTouchView>(R.id.glTouchView)?.setViewHandler(null)
        findViewById<GlTouchView>(R.id.glTouchView)?.bindZoomHandler(null, null)

        cameraZoomHandler = null
        recorderCallback = null
    }

    /**
     * 录制回调
     */
    inner class RecorderCallback : IRecorderCallBackShot {
        /**
         * Set by onRecordFailed; onRecordBegin clears it.
         */
        private var recordFailed = false
        override fun onGetRecordStatus(status: Int, pos: Int, total: Int) {
            recordStatus = recordProgress + status
        }

        override fun onRecordBegin(status: Int, resultInfo: String) {
            if (!recordFailed && status == 1) {
                return
            }
            recordFailed = false
        }

        /**
         * Acts only when wasStopped is set: it clears the flag and resets RecorderCore's prepared
         * state.
         */
        override fun onRecordEnd(status: Int, resultInfo: String) {
            if (wasStopped) {
                wasStopped = false
                RecorderCore.resetPrepared()
            }
        }

        override fun onRecordFailed(status: Int, resultInfo: String) {
            recordFailed = true
        }

        /**
         * Only status 1 counts as prepared. It sets cameraStarted, which turns on tap focus in
         * init's listener, reapplies the filter, refreshes the view models and sets zoom back to
         * 1x.
         */
        override fun onPrepared(status: Int, resultInfo: String) {
            if (status == 1) {
                cameraStarted = true
                applyFilter()
                mViewModel.notifyRefresh()
                toneViewModel.onCameraPrepared()
                cameraZoomHandler?.setZoom(1.0f)
            }
        }

        override fun onCamera(status: Int, resultInfo: String) {
            // A status of -2 clears cameraStarted, so taps stop focusing. Any status of 1 or more
            // refreshes the cached faceFront. Other values change nothing.
            if (status == -2) {
                cameraStarted = false
            } else if (status >= 1) {
                faceFront = RecorderCore.isFaceFront()
            }
        }


        /**
         * On success both the returned path and originalPhotoPath, when set, are added, so one
         * shot can add two entries before the selection check. A failure is only logged.
         */
        override fun onScreenShot(status: Int, path: String?) {
            if (status == 1) {
                playShutterSound()
                if (path != null) mViewModel.addVideo(path, contentResolver)
                originalPhotoPath?.let { mViewModel.addVideo(it, contentResolver) }
                checkSelectionAndProceed()
            } else Log.e(logTag, "onScreenShot:$status $path")
        }

        override fun onPermissionFailed(status: Int, content: String) {

        }
    }

    /**
     * With no collected paths (null or empty) it leaves the recorder. Otherwise it finishes using
     * takePhoto from the last setRecording call.
     */
    private fun checkSelectionAndProceed() {
        val videoList = mViewModel.paths
        if (videoList == null || videoList.isEmpty()) {
            exitRecorder()
        } else {
            finishCapture(takePhoto)
        }
    }

    /**
     * 显示二级弹窗
     *
     * @param target 要显示的Fragment
     */
    private fun showLevelTwoFragment(target: BaseFragment) {
        // The previous panel is hidden first, so only the target is visible.
        currentFragment?.let {
            supportFragmentManager.beginTransaction().hide(it).commitAllowingStateLoss()
        }
        // A fragment that is not yet added gets a remove committed before its add-and-show. An
        // added one is simply shown again and keeps its state.
        if (!target.isAdded) {
            supportFragmentManager.beginTransaction().remove(target).commitAllowingStateLoss()
            supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, target).show(target)
                .commitAllowingStateLoss()
        } else {
            supportFragmentManager.beginTransaction().show(target).commitAllowingStateLoss()
        }

        // The panel becomes clickable and visible and slides in; the main menu container is then
        // hidden. hideLevelTwoFragment reverses both, with no animation.
        findViewById<RelativeLayout>(R.id.menuLevelTwo).isClickable = true
        findViewById<RelativeLayout>(R.id.menuLevelTwo).visibility = View.VISIBLE
        val translate = AnimationUtils.loadAnimation(this, R.anim.menu_level_two_in)
        findViewById<RelativeLayout>(R.id.menuLevelTwo).startAnimation(translate)

        currentFragment = target
        findViewById<FrameLayout>(R.id.menuFragment).visibility = View.GONE
    }

    /**
     * 隐藏二级弹窗
     */
    private fun hideLevelTwoFragment() {
        // Hides the current fragment and clears the reference, so a later showLevelTwoFragment has
        // nothing left to hide.
        currentFragment?.let {
            supportFragmentManager.beginTransaction().hide(it).commitAllowingStateLoss()
        }
        currentFragment = null
        findViewById<RelativeLayout>(R.id.menuLevelTwo).setVisibility(View.GONE)
        findViewById<FrameLayout>(R.id.menuFragment).setVisibility(View.VISIBLE)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_recorder_lite
    }

    override fun init() {
        // Tap-to-focus passes view coordinates to cameraFocus. Taps are ignored until onPrepared
        // sets cameraStarted, and always while the front camera is active.
        findViewById<GlTouchView>(R.id.glTouchView)?.setViewHandler(object : SizeListener {
            override fun onChanged(x: Int, y: Int) {
                if (!cameraStarted || RecorderCore.isFaceFront()) return
                RecorderCore.cameraFocus(x, y, null)
            }
        })

        // One controller takes several roles. GlTouchView drives it with gestures, RecorderCore
        // receives it in prepareRecorder, and the tvZoom click and onPrepared set it. Its changes
        // reach mViewModel.setProgress, which drives the tvZoom label.
        cameraZoomHandler = CameraZoomController(this, null)
        findViewById<GlTouchView>(R.id.glTouchView)?.bindZoomHandler(cameraZoomHandler, object : CameraZoomController.ZoomListener {
            override fun onZoomChanged(progress: Float) {
                mViewModel.setProgress(progress)
            }
        })

        findViewById<TextView>(R.id.tvCameraMenu).setOnClickListener {
            val cameraMenuPopup = CameraMenuPopup()
            cameraMenuPopup.show(this@RecorderLiteActivity, it, mViewModel)
        }

        // The menu fragment is placed before setupPreview starts the first prepare.
        supportFragmentManager.beginTransaction().also {
            it.replace(R.id.menuFragment, menuFragment!!)
        }.commitAllowingStateLoss()
        setupPreview()
    }

    /**
     * 隐藏二级菜单
     */
    override fun hide() {
        hideLevelTwoFragment()
    }

    override fun isShowing(): Boolean {
        return findViewById<GlTouchView>(R.id.glTouchView)!!.isGridEnabled
    }

    /**
     * 显示拍照美颜
     *
     * @param isBeautyTurn 状态
     */
    override fun setBeautyEnabled(isBeautyTurn: Boolean) {
        // When beauty is on, smoothing, whitening and ruddy are each set to 0.5; when off, all
        // three are 0.
        val skinSmoothValue: Float =
            if (isBeautyTurn) 0.5f else 0f
        val skinWhitenValue: Float =
            if (isBeautyTurn) 0.5f else 0f
        val skinRuddyValue: Float =
            if (isBeautyTurn) 0.5f else 0f

        mViewModel.skinBeauty.defaultValue = skinSmoothValue
        mViewModel.skinBeauty.ruddy = skinRuddyValue
        mViewModel.skinBeauty.whitening = skinWhitenValue

        mViewModel.notifyRefresh()

        val tipId = R.id.tvCameraTip
        // Any pending hide is removed first, so repeated toggles restart the 1000 ms tip timer
        // instead of stacking. Turning beauty off hides the tip at once.
        findViewById<TextView>(tipId).removeCallbacks(hideTipRunnable)
        if (isBeautyTurn) {
            findViewById<TextView>(tipId).visibility = View.VISIBLE
            findViewById<TextView>(tipId).postDelayed(hideTipRunnable, 1000)
        } else {
            findViewById<TextView>(tipId).visibility = View.GONE
        }
    }

    override fun setGridEnabled(isEnableGrid: Boolean) {
        findViewById<GlTouchView>(R.id.glTouchView)!!.setEnableLine(isEnableGrid)
    }

    override fun switchFlash() {
        toggleFlash()
    }

    /**
     * Clearing cameraStarted and recorderPrepared and resetting RecorderCore makes restartCapture
     * post a fresh prepareRecorder sized for this mode. It is also called with the current mode to
     * re-prepare after the album picker returns nothing.
     */
    override fun selectMode(index: Int) {
        mViewModel.mode = index

        cameraStarted = false
        recorderPrepared = false
        RecorderCore.resetPrepared()

        setupPreview()
    }

    /**
     * On the front camera the flash is forced off; on the back camera it is flipped. The resync
     * then enables the menu's flash button only for the back camera.
     */
    private fun toggleFlash() {
        if (faceFront) {
            RecorderCore.setFlashMode(false)
        } else {
            RecorderCore.setFlashMode(!RecorderCore.getFlashMode())
        }
        syncFaceFrontState()
    }

    /**
     * 翻转镜头
     */
    private fun flipCamera() {
        // The local is read before switchCamera, so the posted !faceFront is the side after the
        // switch. Flash is turned off beforehand when the cached field says back camera.
        val faceFront = RecorderCore.isFaceFront()
        if (!this.faceFront) RecorderCore.setFlashMode(false)
        RecorderCore.switchCamera()
        mViewModel.getCameraFront().postValue(!faceFront)
        syncFaceFrontState()
        //初始化测光
        findViewById<GlTouchView>(R.id.glTouchView).enableLightMeter()
    }

    /**
     * One entry both starts and stops: a running recording is stopped, otherwise the countdown
     * starts. takePhoto is kept for startCapture and for finishCapture later.
     */
    override fun setRecording(takePhoto: Boolean) {
        this.takePhoto = takePhoto

        if (RecorderCore.isRecording()) {
            stopRecording()
        } else startCountdown()
    }

    /**
     * 倒计时
     */
    private fun startCountdown() {
        // The menu's selected value is the countdown in seconds, and 0 or less captures at once.
        // For example, 3 gives a 3000 ms timer that ticks every 1000 ms, shows the remaining
        // seconds, then captures. Any earlier timer is cancelled first, so only one runs. With no
        // menuFragment nothing happens.
        menuFragment?.let { fragment ->
            val countTime = fragment.getSelectedMode()
            if (countTime <= 0) {
                findViewById<TextView>(R.id.tvWaiting).visibility = View.GONE
                startCapture(takePhoto)
                return
            }
            findViewById<TextView>(R.id.tvWaiting).visibility = View.VISIBLE
            countTime.times(1000).let { countDownTime ->
                recordTimer?.cancel()
                recordTimer = object : CountDownTimer(countDownTime.toLong(), 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        findViewById<TextView>(R.id.tvWaiting).text =
                            millisUntilFinished.toSeconds().toInt().toString()
                    }

                    override fun onFinish() {
                        findViewById<TextView>(R.id.tvWaiting).visibility = View.GONE
                        startCapture(takePhoto)
                    }
                }.start()
            }
        }
    }

    override fun applyTone() {
        photoPicker?.launch(null)
    }

    override fun cancel() {
        showLevelTwoFragment(filterFragment)
    }

    /**
     * True only when the view model's selectedIndex is 1.
     */
    override fun needsOriginalCopy(): Boolean = mViewModel.selectedIndex == 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel.mode = 4

        // The label is the progress with an X suffix appended.
        mViewModel.progressData.observe(this) {
            findViewById<TextView>(R.id.tvZoom)?.text = "$it" + "X"
        }

        // A tap toggles between zoom levels: a progress below 2 jumps to 2x, anything else returns
        // to 1x. For example, 1.5 becomes 2 and 2.0 becomes 1.
        findViewById<TextView>(R.id.tvZoom).setOnClickListener {
            mViewModel.progressData.let { cc ->
                val value = cc.value
                if (value != null) {
                    val progress = value.toFloat()
                    cameraZoomHandler?.setZoom(if (progress < 2) 2f else 1f)
                }
            }

        }
    }

    override fun onBackPressed() {
        // Back is consumed in order: the level-two fragment, then a running countdown (the lite
        // menu's own items are popups, which take back themselves); only after that does it exit
        // or ask to confirm.
        if (findViewById<RelativeLayout>(R.id.menuLevelTwo).visibility == View.VISIBLE) {
            // If the panel is visible but currentFragment is null, the press falls through to the
            // countdown check.
            currentFragment?.run {
                this.onBackPressed()
                return
            }
        }
        if (findViewById<TextView>(R.id.tvWaiting).visibility == View.VISIBLE) {
            findViewById<TextView>(R.id.tvWaiting).visibility = View.GONE
            recordTimer?.cancel()
            return
        }

        // With captured paths the user is asked to confirm; with none the recorder exits directly.
        if (mViewModel.paths.size > 0) {
            showExitDialog()
        } else {
            exitRecorder()
        }
    }

    override fun switchCamera() {
        flipCamera()
    }

    /**
     * The config comes from the mode's video size, 24 fps, the bitrate setting times 1000, the
     * view model's front flag (which must be non-null because of !!) and cameraConfig's key-frame
     * time.
     */
    override fun restartCapture() {
        val size = RecordSettings.getVideoSize(mViewModel.mode)
        RecorderCore.setRecorderConfig(
            RecorderConfig()
                .setVideoSize(size.width, size.height)
                .setVideoFrameRate(24)
                .setVideoBitrate(RecordSettings.getVideoBitrate() * 1000)
                .setEnableFront(mViewModel.getCameraFront().value!!)
                .setKeyFrameTime(cameraConfig.keyFrameTime))
        RecorderCore.setMicFactor(RecordSettings.getMicFactor())

        // The config is applied on every call, but prepare runs only once per mode. It is posted
        // to cameraParent so it runs after layout, when the width and height it logs are measured.
        if (!recorderPrepared){
            recorderPrepared = true
            findViewById<RelativeLayout>(R.id.cameraParent).post {
                prepareRecorder()
            }
        }
    }

    /**
     * Refreshes the cache from the core and enables the menu's flash control only on the back
     * camera.
     */
    private fun syncFaceFrontState() {
        faceFront = RecorderCore.isFaceFront()
        menuFragment?.setFlashEnabled(!faceFront)
    }

    private fun prepareRecorder() {
        LogUtil.i(
            logTag, "prepare："
                    + findViewById<RelativeLayout>(R.id.cameraParent).width
                    + "*"
                    + findViewById<RelativeLayout>(R.id.cameraParent).height
        )

        recorderCallback = RecorderCallback()
        RecorderCore.prepare(findViewById<RelativeLayout>(R.id.cameraParent), recorderCallback)
        // Beauty is disabled in the core itself, and the shared zoom controller is attached.
        RecorderCore.enableBeauty(false)
        RecorderCore.setCameraZoomHandler(cameraZoomHandler)

        RecorderCore.setMute(false)

        // A watermark is set only when enabled and its path is non-empty; otherwise it is
        // explicitly cleared.
        if (cameraConfig.isWatermarkEnabled && "" != cameraConfig.watermarkPath) {
            val watermark = Watermark(cameraConfig.watermarkPath)
            watermark.gravity = cameraConfig.watermarkGravity
            watermark.setXAdj(cameraConfig.watermarkXAdj)
            watermark.setYAdj(cameraConfig.watermarkYAdj)
            RecorderCore.setWatermark(watermark)
        } else RecorderCore.setWatermark(null)
    }

    private fun setupPreview() {
        registerExtraDrawListener()

        // Mode 0 matches the preview to its container's shape, measured in a post after layout:
        // for example, a 1080x2160 container gives 0.5. Other modes use a fixed ratio from
        // RecordSettings and restart right away.
        if (mViewModel.mode == 0) {
            val rootView = findViewById<PreviewFrameLayout>(R.id.camera_preview).parent
            val container = rootView as ViewGroup
            container.post(object : Runnable {
                override fun run() {
                    val displayRatio = container.width * 1.0 / container.height
                    findViewById<PreviewFrameLayout>(R.id.camera_preview).setAspectRatio(displayRatio)
                    restartCapture()
                }
            })
        } else {
            val displayRatio = RecordSettings.getAspectRatio(mViewModel.mode)
            findViewById<PreviewFrameLayout>(R.id.camera_preview).setAspectRatio(displayRatio)
            restartCapture()
        }
    }

    override fun registerPermissionLauncher() {
        super.registerPermissionLauncher()

        // Only the first picked item is added, with a null resolver, before proceeding. An empty
        // or null result re-prepares the current mode through selectMode.
        photoPicker = PickerContracts.albumContract?.let {
            registerForActivityResult(it) { list ->
                if (list != null) {
                    if (list.size > 0) {
                        mViewModel.addVideo(list[0], null)
                        checkSelectionAndProceed()
                    } else selectMode(mViewModel.mode)
                } else {
                    selectMode(mViewModel.mode)
                }
            }
        }
    }

    companion object {

        /**
         * 创建一个用于启动 [RecorderLiteActivity] 的意图。
         *
         * @param context 启动活动的上下文，通常是当前上下文，比如 Activity 或者 Fragment 的上下文。
         * @return 返回一个 Intent，可以用来启动 [RecorderLiteActivity]。
         */
        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, RecorderLiteActivity::class.java)
        }
    }
}

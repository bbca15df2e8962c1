/*
 * Drives a camera recording screen: it configures the RecorderCore engine from RecordSettings and
 * the view model's mode, prepares the camera once the preview container is laid out, and starts or
 * stops recording segments, optionally after a countdown. Control runs from init through
 * initCameraPreview to applyAspectRatio and restartCapture, which posts prepareCamera, and
 * prepareCamera hands a RecorderCallback to RecorderCore. That callback's events then update the
 * menu, the view model's recorded paths and the duration display. selectRatio clears cameraStarted
 * and the engine's prepared state so the same chain can run again for a new mode, while a
 * second-level panel swaps the beauty or filter fragment in place of the menu.
 */
package com.dalrivio.camera.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Observer

import com.alvaza.base.lib.ui.PreviewFrameLayout
import com.alvaza.base.lib.utils.LogUtil
import com.alvaza.models.Watermark
import com.alvaza.recorder.api.IRecorderCallBackShot
import com.alvaza.recorder.api.RecorderConfig
import com.alvaza.recorder.api.RecorderCore
import com.dalrivio.camera.R
import com.dalrivio.camera.ui.fragment.BeautyFragment
import com.dalrivio.camera.ui.fragment.FilterParentFragment
import com.dalrivio.camera.ui.fragment.MenuFragment
import com.dalrivio.camera.widget.GlTouchView
import com.dalrivio.common.base.BaseFragment

import e.h.a.listener.EditorListener
import e.h.a.listener.Hideable
import e.h.a.listener.SizeListener
import e.h.a.picker.PickerContracts
import com.dalrivio.camera.util.RecordSettings
import e.h.a.util.StorageManager
import com.dalrivio.camera.util.formatTime
import com.dalrivio.camera.util.hasEnoughSpace
import com.dalrivio.camera.util.toMillis
import com.dalrivio.camera.util.toSeconds
import com.dalrivio.camera.zoom.CameraZoomController
import app.download.DownloadManager
import app.media.MediaUriResolver

/**
 * Overrides base-class and listener hooks for the menu actions (music picking, ratio, zoom,
 * recording) and for closing the second-level panel.
 */
class RecorderActivity : AbstractRecordActivity(), EditorListener, Hideable {
    /**
     * The three fragments are created once with the activity, so showFragment reuses the same
     * instances and uses isAdded to choose between adding and just showing.
     */
    private val menuFragment = MenuFragment.newInstance()
    private val beautyFragment = BeautyFragment.newInstance()
    private val filterFragment = FilterParentFragment.newInstance()
    /**
     * The fragment currently shown in the second-level panel, or null once hideLevelTwo has run;
     * onBackPressed forwards to it only while menuLevelTwo is visible.
     */
    private var currentFragment: BaseFragment? = null
    /**
     * Assigned in registerPermissionLauncher; pickMusic falls back to it when musicLauncher is
     * null, so that registration must have happened first.
     */
    private lateinit var mMusicContracts: ActivityResultLauncher<Array<String>>
    /**
     * Stays null unless PickerContracts.musicContract is non-null when the launchers are
     * registered.
     */
    private var musicLauncher: ActivityResultLauncher<Void?>? = null
    /**
     * Replaced with a new instance on every prepareCamera and cleared in onDestroy.
     */
    private var recorderCallback: RecorderCallback? = null
    /**
     * While true, onBackPressed returns at once without any of its steps.
     */
    private var blocked = false
    /**
     * Created in applyAspectRatio; setZoom2x, prepareCamera and onPrepared read it, so they depend
     * on applyAspectRatio having run first.
     */
    private lateinit var mCameraZoom: CameraZoomController
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each value emitted by the camera-front LiveData re-enables the light meter on the touch
        // view, when that view exists in the layout.
        mViewModel.getCameraFront().observe(this, Observer { enabled: Boolean? ->
            val touchView = findViewById<GlTouchView?>(R.id.glTouchView)
            touchView?.enableLightMeter()
        })
    }

    override fun getLayoutId(): Int = R.layout.activity_recorder

    override fun init() {
        pendingResume = true
        initCameraPreview()
        // The menu fragment fills the menuFragment container; commitAllowingStateLoss lets the
        // commit go through even after state has been saved.
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.menuFragment, menuFragment)
        transaction.commitAllowingStateLoss()
    }

    override fun registerPermissionLauncher() {
        super.registerPermissionLauncher()
        // The document picker is limited to audio MIME types; a cancelled pick (null Uri) or a Uri
        // that cannot be resolved to a path leaves the music unchanged.
        mMusicContracts = registerForActivityResult<Array<String>, Uri?>(
            ActivityResultContracts.OpenDocument(),
            ActivityResultCallback { uri: Uri? ->
                if (uri != null) {
                    val path = MediaUriResolver.getPathFromUri(this@RecorderActivity, uri)
                    if (path != null) {
                        mViewModel.setMusicPath(path)
                    }
                }
            }
        )
        // When this contract exists, pickMusic uses it instead of the document picker.
        PickerContracts.musicContract?.let { musicContract ->
            musicLauncher = registerForActivityResult(
                musicContract,
                ActivityResultCallback { result: ArrayList<String>? ->
                    if (result != null && result.size > 0) {
                        // Only the first returned path is used; a null or empty list is ignored.
                        mViewModel.setMusicPath(result[0])
                    }
                }
            )
        }
    }

    override fun restartCapture() {
        // The output size depends on the aspect mode chosen in selectRatio.
        val size = RecordSettings.getRecordSize(mViewModel.mode)
        // Frame rate is fixed at 24 and the bitrate setting is multiplied by 1000, so a setting of
        // 4000 becomes 4000000; the !! on the camera-front value throws if that LiveData holds no
        // value yet.
        RecorderCore.setRecorderConfig(
            RecorderConfig()
                .setVideoSize(size.width, size.height)
                .setVideoFrameRate(24)
                .setVideoBitrate(RecordSettings.getVideoBitrate() * 1000)
                .setEnableFront(mViewModel.getCameraFront().value!!)
                .setEnableBeautify(false)
                .setKeyFrameTime(cameraConfig.keyFrameTime)
        )
        RecorderCore.setMicFactor(RecordSettings.getMicFactor())
        // The cameraStarted guard means prepare is posted only once until selectRatio clears the
        // flag.
        if (!cameraStarted) {
            cameraStarted = true
            // Posting to cameraParent defers prepareCamera until after the current layout pass, so
            // the container has the size that prepareCamera logs and hands to the engine.
            findViewById<RelativeLayout>(R.id.cameraParent)
                .post(object : Runnable {
                    override fun run() {
                        prepareCamera()
                    }
                })
        }
    }

    override fun showBeauty() {
        showFragment(beautyFragment)
    }

    override fun selectRatio(asp: Int) {
        // Stores the new mode, marks the shot as not in progress, clears cameraStarted and the
        // engine's prepared state, then reruns initCameraPreview so restartCapture posts a fresh
        // prepare.
        mViewModel.mode = asp
        shotInProgress = false
        cameraStarted = false
        RecorderCore.resetPrepared()
        initCameraPreview()
    }

    override fun pickMusic() {
        // A registered custom music contract takes precedence over the document picker.
        if (musicLauncher != null) {
            musicLauncher!!.launch(null)
        } else {
            mMusicContracts.launch(arrayOf("audio/*"))
        }
    }

    override fun showFilter() {
        showFragment(filterFragment)
    }

    override fun toggleRecording(photo: Boolean) {
        // Branches on the engine's recording state: a running recording is stopped, otherwise
        // startRecord runs its checks before any capture begins.
        if (RecorderCore.isRecording()) {
            stopRecording()
        } else {
            startRecord()
        }
    }

    override fun setZoom2x(zoom2x: Boolean) {
        // Only two zoom levels come from this toggle: 2.0 when set, 1.0 otherwise.
        mCameraZoom.setZoom(if (zoom2x) 2.0f else 1.0f)
    }

    override fun onCancel() {
        onBackPressed()
    }

    /**
     * Back presses are consumed in order: an open second-level fragment, a running countdown, the
     * menu, then a confirmation when segments exist, and only then exitRecorder.
     */
    override fun onBackPressed() {
        if (blocked) {
            return
        }
        val fragmentContainer = findViewById<RelativeLayout>(R.id.menuLevelTwo)
        if (fragmentContainer.visibility == View.VISIBLE) {
            val fragment = currentFragment
            if (fragment != null) {
                fragment.onBackPressed()
                return
            }
        }
        val recordingIndicator = findViewById<TextView>(R.id.tvWaiting)
        // A visible waiting label means a countdown is running: hiding it and cancelling the timer
        // stops capture from starting in onFinish.
        if (recordingIndicator.visibility == View.VISIBLE) {
            recordingIndicator.visibility = View.GONE
            if (recordTimer != null) {
                recordTimer!!.cancel()
            }
            return
        }
        // Any result other than -1 from the menu means it consumed the press.
        if (menuFragment.onBackPressed() != -1) {
            return
        }
        // Recorded segments exist, so the user is asked before leaving instead of exiting
        // directly.
        if (mViewModel.paths.size > 0) {
            showExitDialog()
            return
        }
        exitRecorder()
    }

    private fun startRecord() {
        // Start is refused, each with a toast, when no video directory is available, when space is
        // short, or when the recorded total has reached the limit.
        val outPath = StorageManager.getVideoDir()
        if (outPath == null) {
            val string = getString(R.string.camera_error_path)
            showToast(string)
            return
        }
        if (!hasEnoughSpace(outPath)) {
            val string = getString(R.string.camera_sd_not_enough_record)
            showToast(string)
            return
        }
        // A maxDuration of 0 means no limit; with a limit of 15 and 15 already recorded, the check
        // refuses a new segment.
        if (cameraConfig.maxDuration != 0f && mViewModel.totalDuration >= cameraConfig.maxDuration) {
            val string = getString(R.string.camera_duration_max)
            showToast(string)
            return
        }
        // The speed is read at start time, so changing it in the menu affects only later segments.
        playbackSpeed = menuFragment.getSpeed()
        if (menuFragment.getCountdown() <= 0) {
            findViewById<TextView>(R.id.tvWaiting).visibility = View.GONE
            startCapture(menuFragment.getRecordMode())
        } else {
            findViewById<TextView>(R.id.tvWaiting).visibility = View.VISIBLE
            // The countdown setting is in seconds, so 3 becomes 3000 ms with a tick every 1000 ms
            // that rewrites the label with the remaining seconds.
            val countdownMs = menuFragment.getCountdown() * 1000
            // Cancelling an earlier timer keeps two countdowns from both calling startCapture.
            if (recordTimer != null) {
                recordTimer!!.cancel()
            }
            recordTimer = object : CountDownTimer(countdownMs.toLong(), 1000) {
                override fun onTick(millisInFuture: Long) {
                    findViewById<TextView>(R.id.tvWaiting)
                        .text = (millisInFuture.toSeconds().toInt()).toString()
                }

                // The record mode is read from the menu when the countdown ends, not when it
                // began.
                override fun onFinish() {
                    findViewById<TextView>(R.id.tvWaiting).visibility = View.GONE
                    startCapture(menuFragment.getRecordMode())
                }
            }.start()
        }
    }

    override fun finishRecording() {
        // With no recorded segments there is nothing to finish, so the screen exits instead of
        // calling finishCapture.
        if (mViewModel.paths.isEmpty()) {
            exitRecorder()
            return
        }
        finishCapture(cameraConfig.finishOption)
    }

    private fun showFragment(fragment: BaseFragment) {
        // The previous panel fragment is hidden, not removed, so it can be shown again later
        // without re-adding.
        if (currentFragment != null) {
            supportFragmentManager.beginTransaction().hide(currentFragment!!)
                .commitAllowingStateLoss()
        }
        // A fragment that is not yet added goes through a remove transaction and is then added to
        // fragmentLevelTwo and shown; an added one is only shown again.
        if (!fragment.isAdded) {
            supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
            supportFragmentManager.beginTransaction()
                .add(R.id.fragmentLevelTwo, fragment)
                .show(fragment)
                .commitAllowingStateLoss()
        } else {
            supportFragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss()
        }
        // The panel is made clickable and visible and slides in with the menu_level_two_in
        // animation; the menu container is hidden until hideLevelTwo restores it.
        findViewById<RelativeLayout>(R.id.menuLevelTwo).isClickable = true
        findViewById<RelativeLayout>(R.id.menuLevelTwo).visibility = View.VISIBLE
        val translateAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_level_two_in)
        findViewById<RelativeLayout>(R.id.menuLevelTwo).startAnimation(translateAnimation)
        currentFragment = fragment
        findViewById<FrameLayout>(R.id.menuFragment).visibility = View.GONE
    }

    override fun hide() {
        hideLevelTwo()
    }

    /**
     * Reverses showFragment without animation; the hidden fragment stays added, so its next
     * showFragment call only shows it.
     */
    private fun hideLevelTwo() {
        if (currentFragment != null) {
            supportFragmentManager.beginTransaction().hide(currentFragment!!)
                .commitAllowingStateLoss()
        }
        currentFragment = null
        findViewById<RelativeLayout>(R.id.menuLevelTwo).visibility = View.GONE
        findViewById<FrameLayout>(R.id.menuFragment).visibility = View.VISIBLE
    }

    override fun needsOriginalCopy(): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // The touch view's size and zoom handlers are detached before the engine is released and
        // pending downloads are cancelled.
        findViewById<GlTouchView>(R.id.glTouchView).setViewHandler(null)
        findViewById<GlTouchView>(R.id.glTouchView)
            .bindZoomHandler(null, null as CameraZoomController.ZoomListener?)
        recorderCallback = null
        RecorderCore.onDestory()
        DownloadManager.cancelAll()
    }

    /**
     * Sets the preview's aspect ratio and wires touch and zoom handlers; each call builds a new
     * zoom controller that replaces the previous one in the field and on the touch view.
     */
    private fun applyAspectRatio(asp: Double) {
        findViewById<PreviewFrameLayout>(R.id.cameraPreview).setAspectRatio(asp)
        findViewById<GlTouchView>(R.id.glTouchView).setViewHandler(object : SizeListener {
            override fun onChanged(x: Int, y: Int) {
                // A touch focuses the camera only while a shot is in progress and the rear camera
                // is active.
                if (shotInProgress && !RecorderCore.isFaceFront()) {
                    RecorderCore.cameraFocus(x, y, null)
                }
            }
        })
        mCameraZoom = CameraZoomController(this, null)
        findViewById<GlTouchView>(R.id.glTouchView)
            .bindZoomHandler(
                mCameraZoom,
                object : CameraZoomController.ZoomListener {
                    override fun onZoomChanged(zoom: Float) {
                        // Zoom changes from the touch view are pushed to the view model as its
                        // progress value.
                        mViewModel.setProgress(zoom)
                    }
                }
            )
    }

    private fun initCameraPreview() {
        registerExtraDrawListener()
        // Mode 0 uses the parent's own shape, so a 1080 by 1920 parent gives 1080 / 1920 = 0.5625;
        // the post waits for layout so width and height are set.
        if (mViewModel.mode == 0) {
            // Mode 0 takes its aspect ratio from the preview's parent once it is laid out
            val previewParent = findViewById<PreviewFrameLayout>(R.id.cameraPreview)
                .parent as ViewGroup
            previewParent.post {
                val aspectRatio = previewParent.width * 1.0 / previewParent.height
                applyAspectRatio(aspectRatio)
                restartCapture()
            }
        } else {
            // Other modes take a fixed ratio from RecordSettings and restart capture at once.
            applyAspectRatio(RecordSettings.getAspectRatio(mViewModel.mode))
            restartCapture()
        }
    }

    private fun prepareCamera() {
        LogUtil.i(
            logTag,
            "prepare：" + findViewById<RelativeLayout>(R.id.cameraParent).width +
                "*" + findViewById<RelativeLayout>(R.id.cameraParent).height
        )
        // A new callback is built per prepare, so its recordBeginSkipped flag starts false for
        // each session.
        recorderCallback = RecorderCallback()
        RecorderCore.prepare(findViewById(R.id.cameraParent), recorderCallback)
        RecorderCore.enableBeauty(false)
        RecorderCore.setCameraZoomHandler(mCameraZoom)
        RecorderCore.setMute(false)
        // A watermark is set only when enabled and given a non-empty path, with gravity and
        // offsets from cameraConfig; otherwise any watermark is cleared with null.
        if (cameraConfig.isWatermarkEnabled && cameraConfig.watermarkPath != "") {
            val watermark = Watermark(cameraConfig.watermarkPath)
            watermark.setGravity(cameraConfig.watermarkGravity)
            watermark.setXAdj(cameraConfig.watermarkXAdj)
            watermark.setYAdj(cameraConfig.watermarkYAdj)
            RecorderCore.setWatermark(watermark)
        } else {
            RecorderCore.setWatermark(null)
        }
    }

    /**
     * Receives the engine's events; most handlers act only on specific codes, and other codes are
     * ignored.
     */
    inner class RecorderCallback : IRecorderCallBackShot {
        // Set after a failed recording so that the next begin callback is ignored
        private var recordBeginSkipped = false

        override fun onPrepared(errorCode: Int, resultInfo: String) {
            // Only errorCode 1 counts as prepared: focus resets, the filter is applied, listeners
            // are notified and zoom returns to 1.0.
            if (errorCode.toInt() == 1) {
                shotInProgress = true
                findViewById<GlTouchView>(R.id.glTouchView).resetFocus()
                applyFilter()
                mViewModel.notifyRefresh()
                toneViewModel.onCameraPrepared()
                mCameraZoom.setZoom(1.0f)
            }
        }

        override fun onCamera(eventType: Int, resultInfo: String) {
            // Only eventType -2 is handled; it ends the shot and shows the permission-denied
            // state.
            if (eventType.toInt() == -2) {
                shotInProgress = false
                showPermissionDenied()
            }
        }

        override fun onRecordBegin(errorCode: Int, resultInfo: String) {
            // The skip flag is cleared here, so a failure suppresses just the next begin event; a
            // begin with a code other than 1 is also ignored.
            if (recordBeginSkipped || errorCode.toInt() != 1) {
                recordBeginSkipped = false
                return
            }
            findViewById<TextView>(R.id.tvWaiting).visibility = View.GONE
            hideLevelTwo()
            menuFragment.setRecording(RecorderCore.isRecording())
        }

        override fun onRecordEnd(result: Int, resultInfo: String) {
            // The base-class stop flag resets the engine's prepared state once and is then
            // cleared.
            if (wasStopped) {
                wasStopped = false
                RecorderCore.resetPrepared()
            }
            menuFragment.setRecording(RecorderCore.isRecording())
            // Any result of 1 or more adds photoPath, if set, as a new segment.
            if (result.toInt() >= 1) {
                val path = photoPath
                if (path != null) {
                    mViewModel.addVideo(path, null)
                }
            }
        }

        override fun onGetRecordStatus(duration: Int, progress: Int, result: Int) {
            // If toMillis of the recorded total gives 10000 and duration is 2500, the current
            // value is 12500; with a limit converting to 15000, recording stops once the value
            // passes 15000, and a limit below 1 disables the check.
            val currentDuration = toMillis(mViewModel.totalDuration) + duration
            val maxDuration = toMillis(cameraConfig.maxDuration)
            if (maxDuration >= 1 && currentDuration > maxDuration) {
                stopRecording()
            }
            mViewModel.showMessage(formatTime(currentDuration), progress)
        }

        override fun onRecordFailed(errorCode: Int, resultInfo: String) {
            // Marks the next onRecordBegin to be skipped; only codes -3 and -16 produce a toast,
            // and the -16 message has the code appended.
            recordBeginSkipped = true
            if (errorCode.toInt() == -3) {
                val string = getString(R.string.camera_error_permission_audio)
                showToast(string)
            } else if (errorCode.toInt() == -16) {
                showToast("" + this@RecorderActivity.getString(R.string.camera_error_record) + errorCode)
            }
        }

        override fun onPermissionFailed(what: Int, resultInfo: String) {
            showPermissionDenied()
        }

        override fun onScreenShot(result: Int, outFile: String?) {
            // Only result 1 is treated as success: the shutter plays, the file is added to the
            // view model, and without continuous capture the session finishes at once.
            if (result == 1) {
                playShutterSound()
                if (outFile != null) {
                    mViewModel.addVideo(outFile, contentResolver)
                }
                if (!cameraConfig.isContinuousCapture) {
                    finishRecording()
                }
            } else {
                Log.e(logTag, "onScreenShot:$result $outFile")
            }
        }
    }

    /**
     * Builds the explicit Intent used to open this screen; it carries no extras.
     */
    companion object IntentBuilder {
        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, RecorderActivity::class.java)
        }
    }
}

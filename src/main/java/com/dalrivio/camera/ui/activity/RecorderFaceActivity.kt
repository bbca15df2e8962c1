/*
 * Runs the face-mode camera screen. It fixes the record mode at 4 and applies default beauty
 * values, then builds the camera through RecorderCore once the camera parent layout has been
 * measured. An optional countdown can run before capture. Control runs from init through
 * initViewCamera and restartCapture to a posted prepare, and RecorderCallBack then reports back:
 * onPrepared turns on shotInProgress, onCamera draws the face shade overlay, and onScreenShot
 * stores paths before onNext. onRatio clears shotInProgress and cameraStarted and reruns the same
 * chain, while the menu fragment drives the screen through RecorderMenuListener.
 */
package com.dalrivio.camera.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import com.alvaza.base.lib.utils.LogUtil
import com.alvaza.models.Watermark
import com.alvaza.recorder.api.IRecorderCallBackShot
import com.alvaza.recorder.api.RecorderConfig
import com.alvaza.recorder.api.RecorderCore
import com.alvaza.utils.MiscUtils
import com.dalrivio.camera.R
import com.dalrivio.camera.zoom.CameraZoomController
import e.h.a.picker.PickerContracts
import e.h.a.listener.SizeListener
import e.h.a.listener.Hideable
import com.dalrivio.camera.ui.contract.TipContract
import com.dalrivio.camera.ui.face.MenuFaceFragment
import com.dalrivio.camera.ui.lite.RecorderMenuListener
import com.dalrivio.camera.util.RecordSettings
import com.dalrivio.camera.util.toSeconds
import com.dalrivio.camera.widget.GlTouchView
import com.dalrivio.common.base.BaseFragment

class RecorderFaceActivity : AbstractRecordActivity(), RecorderMenuListener,
    Hideable {

    companion object {
        @JvmStatic
        fun newInstance(context: Context) = Intent(context, RecorderFaceActivity::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.camera_activity_recorder_face
    }

    /**
     * Created with the activity and placed into R.id.menuFragment by init; onBackPressed asks it
     * first whether it consumed the back press.
     */
    private var mMenuFragment = MenuFaceFragment.newInstance()
    /**
     * Updated only from onGetRecordStatus as mRecordTotalTime plus the reported position.
     */
    private var mCurrentTotalTime: Int = 0
    private var mRecordTotalTime: Int = 0
    /**
     * Set by onRecorder and read again when the countdown ends, so the capture type chosen at tap
     * time is kept.
     */
    private var mIsPhoto: Boolean = true//是否拍照，否则录制

    private var mCameraZoom: CameraZoomController? = null
    private var mRecorderCallBack: RecorderCallBack? = null

    /**
     * 延时拍摄
     */
    var delayTime: Int = 0
        /**
         * Only btnDelay changes this, cycling 0, 3, 5 and back to 0 seconds.
         */
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fires on every front/back camera change, so a focus point from the previous camera is
        // not kept.
        mViewModel.getCameraFront().observe(this) {
            findViewById<GlTouchView>(R.id.gl_touch)?.resetFocus()
        }

        // Registered in onCreate because activity result launchers must be registered before the
        // activity starts; the result is ignored.
        tipContract = registerForActivityResult(TipContract()) {

        }

        findViewById<ImageView>(R.id.menuCancel).setOnClickListener {
            onBackPressed()
        }

        // Mode 4 is the key that restartCapture passes to RecordSettings.getRecordSize.
        mViewModel.mode = 4
        beauty(true)
    }


    //前置美颜
    private fun beauty(enable: Boolean) {
        // Enabling sets smoothing, ruddiness and whitening all to 0.5; disabling sets all three to
        // 0.
        val value = if (enable) 0.5f else 0f
        val whitening = if (enable) 0.5f else 0f
        val blusher = if (enable) 0.5f else 0f
        mViewModel.skinBeauty.setDefaultValue(value)
        mViewModel.skinBeauty.setRuddy(blusher)
        mViewModel.skinBeauty.setWhitening(whitening)
    }

    override fun onBeauty(enable: Boolean) {

    }

    override fun onFilter() {

    }

    override fun init() {
        pendingResume = true
        findViewById<GlTouchView>(R.id.gl_touch)?.setViewHandler(object : SizeListener {
            override fun onChanged(x: Int, y: Int) {
                // Tap-to-focus only acts after onPrepared has set shotInProgress and only when the
                // rear camera is in use.
                if (shotInProgress && !RecorderCore.isFaceFront()) {
                    RecorderCore.cameraFocus(x, y, null)
                }
            }
        })
        mCameraZoom = CameraZoomController(this, null)
        // Zoom gestures go to mCameraZoom, and the resulting progress is pushed to the view model
        // for the UI.
        findViewById<GlTouchView>(R.id.gl_touch)?.bindZoomHandler(mCameraZoom) {
            mViewModel.setProgress(it)
        }
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.menuFragment, mMenuFragment)
        // commitAllowingStateLoss avoids an exception if init runs after the activity state has
        // been saved.
        transaction.commitAllowingStateLoss()
        initViewCamera()
        initDelay()
    }

    private lateinit var tipContract: ActivityResultLauncher<Void>
    private fun initDelay() {
        findViewById<View>(R.id.btnPs).setOnClickListener {
            tipContract.launch(null)
        }
        findViewById<View>(R.id.btnDelay).setOnClickListener {
            // Trace: 0+2=2 is below 3, so it becomes 3; 3+2=5 is kept; 5+2=7 is above 5, so it
            // wraps to 0. The icon then matches the new value.
            delayTime += 2
            if (delayTime > 5) {
                delayTime = 0
            } else if (delayTime < 3) {
                delayTime = 3
            }
            when (delayTime) {
                3 -> findViewById<ImageView>(R.id.btnDelay).setImageResource(R.drawable.camera_face_delay3)
                5 -> findViewById<ImageView>(R.id.btnDelay).setImageResource(R.drawable.camera_face_delay5)
                else -> findViewById<ImageView>(R.id.btnDelay).setImageResource(R.drawable.camera_face_delay)
            }
        }
    }


    private fun initViewCamera() {
        registerExtraDrawListener()
        // Posting to the parent's queue lets restartCapture run after the layout pass, when
        // cameraParent has a real size.
        val v = findViewById<RelativeLayout>(R.id.cameraParent).parent as ViewGroup
        v.post {
            restartCapture()
        }
    }

    private var mAlbumContracts: ActivityResultLauncher<Void?>? = null

    override fun registerPermissionLauncher() {
        super.registerPermissionLauncher()
        // When no album contract is provided, mAlbumContracts stays null and onAlbum does nothing.
        PickerContracts.albumContract?.let {
            mAlbumContracts = registerForActivityResult(it) { result ->
                if (result != null) {
                    // Only the first picked item is added. An empty or null result restarts the
                    // camera with the current mode through onRatio.
                    if (result.size > 0) {
                        mViewModel.addVideo(result[0], null)
                        returnAllMedia()
                    } else {
                        onRatio(mViewModel.mode)
                    }
                } else {
                    onRatio(mViewModel.mode)
                }
            }
        }
    }

    private var dst: Bitmap? = null
    /**
     * Scales the front or rear face outline into a 640-wide bitmap whose height follows the
     * preview's aspect. Example: a 1080x1920 parent gives ratio 0.5625 and a 640x1137 bitmap.
     */
    private fun checkShade(isFront: Boolean) {
        val ratio =
            findViewById<RelativeLayout>(R.id.cameraParent).width * 1.0f / findViewById<RelativeLayout>(
                R.id.cameraParent
            ).height
        // A parent that has not been laid out yet has width 0, which gives ratio 0 and skips
        // drawing.
        if (ratio > 0) {

            val bitmap: Bitmap = BitmapFactory.decodeResource(
                resources, if (isFront) {
                    R.drawable.camera_face_front
                } else {
                    R.drawable.camera_face_behind
                }
            )
            // The old bitmap is kept until the new one is set on the ImageView and is recycled
            // only then, so the view never holds a recycled bitmap.
            val temp = dst
            dst = Bitmap.createBitmap(640, (640 / ratio).toInt(), Bitmap.Config.ARGB_8888)
            dst?.let {
                val c = Canvas(it)
                val src = Rect()
                /*
                 * src本质是原图的裁剪区域
                 */
                MiscUtils.fixClipRect(ratio, bitmap.width, bitmap.height, src)
                // Moves the crop rectangle to the bottom edge of the source image, so any trimming
                // removes the top of the outline.
                src.offset(0, bitmap.height - src.bottom)
                c.drawBitmap(bitmap, src, Rect(0, 0, it.width, it.height), null)
                findViewById<ImageView>(R.id.ivFaceShade).setImageBitmap(it)
                findViewById<ImageView>(R.id.ivFaceShade).visibility = View.VISIBLE
                temp?.recycle()
            }
        }
    }


    /**
     * 初始化Camera
     */
    override fun restartCapture() {
        // The config is rebuilt on every call, so a mode change from onRatio takes effect. The
        // bitrate setting is multiplied by 1000, and the front-camera value must already be set or
        // the !! throws.
        val recordSize = RecordSettings.getRecordSize(mViewModel.mode)
        RecorderCore.setRecorderConfig(
            RecorderConfig().setVideoSize(recordSize.width, recordSize.height)
                .setVideoFrameRate(24)
                .setVideoBitrate(RecordSettings.getVideoBitrate() * 1000).setEnableFront(
                    mViewModel.getCameraFront().value!!
                ).setKeyFrameTime(cameraConfig.keyFrameTime)
        )
        RecorderCore.setMicFactor(RecordSettings.getMicFactor())
        // cameraStarted stops prepare from being posted more than once; onRatio clears it to allow
        // a new prepare.
        if (!cameraStarted) {
            cameraStarted = true
            // 为了保证View大小已经确定，此时父容器必然存在，
            // 所以使用父容器的width和height作为画面的显示尺寸
            findViewById<RelativeLayout>(R.id.cameraParent).post(runnable)
        }
    }

    /**
     * Kept as one Runnable instance, so every post runs the same prepare.
     */
    private val runnable = Runnable {
        prepare()
    }

    private fun prepare() {
        LogUtil.i(
            logTag,
            "prepare：${findViewById<RelativeLayout>(R.id.cameraParent).width}*${findViewById<RelativeLayout>(
                R.id.cameraParent
            ).height}"
        )
        // A new callback is made on each prepare and held in a field until onDestroy clears it.
        mRecorderCallBack = RecorderCallBack()
        RecorderCore.prepare(findViewById<RelativeLayout>(R.id.cameraParent), mRecorderCallBack)
        RecorderCore.enableBeauty(false)
        RecorderCore.setCameraZoomHandler(mCameraZoom)
        RecorderCore.setMute(false)
        // The watermark is cleared when disabled or when the path is empty, so a watermark from an
        // earlier prepare does not carry over.
        if (cameraConfig.isWatermarkEnabled && cameraConfig.watermarkPath != "") {//水印初始化
            val logo = Watermark(cameraConfig.watermarkPath)
            logo.gravity = cameraConfig.watermarkGravity
            logo.setXAdj(cameraConfig.watermarkXAdj)
            logo.setYAdj(cameraConfig.watermarkYAdj)
            RecorderCore.setWatermark(logo)
        } else {
            RecorderCore.setWatermark(null)
        }
    }

    inner class RecorderCallBack : IRecorderCallBackShot {

        /**
         * 截图
         */
        override fun onScreenShot(result: Int, shotMessageOrPath: String?) {
            // On code 1 the shot path is added, then any original copy (see needsOriginalCopy),
            // and onNext decides whether to finish or exit. Other codes are only logged.
            if (result == 1) {
                playShutterSound()
                shotMessageOrPath?.let {
                    mViewModel.addVideo(it, contentResolver)
                }
                originalPhotoPath?.let {
                    mViewModel.addVideo(it, contentResolver)
                }
                onNext()
            } else {
                Log.e(logTag, "onScreenShot:$result $shotMessageOrPath")
            }
        }

        override fun onCamera(result: Int, resultInfo: String) {
            // Code -2 turns off shotInProgress, which stops tap-to-focus. Any code of 1 or more
            // redraws the shade for whichever camera now faces.
            if (result == -2) {
                shotInProgress = false
            } else if (result >= 1) {
                checkShade(RecorderCore.isFaceFront())
            }
        }

        /**
         * 相机初始化时的回调
         *
         * @param result     结果码
         */
        override fun onPrepared(result: Int, resultInfo: String) {
            // Only a successful prepare enables focus, live face drawing, filters and a zoom reset
            // to 1x.
            if (result == 1) {
                shotInProgress = true
                extraDrawer?.setRealTimeFace(true)
                applyFilter()
                mViewModel.notifyRefresh()
                toneViewModel.onCameraPrepared()
                mCameraZoom?.setZoom(1f)
            }
        }

        /**
         * 录制进度变化回调
         *
         * @param position       当前录制时间
         * @param recordFPS      监测录制时的实时帧率
         * @param delayed        延时(单位ms)
         */
        override fun onGetRecordStatus(position: Int, recordFPS: Int, delayed: Int) {
            mCurrentTotalTime = mRecordTotalTime + position
        }

        private var mIsFailed = false
        /**
         * 录制开始
         *
         * @param result 结果码
         */
        override fun onRecordBegin(result: Int, resultInfo: String) {
            if (mIsFailed || result != 1) {
                mIsFailed = false
            }
        }

        /**
         * 失败回调
         * @param code
         */
        override fun onRecordFailed(code: Int, resultInfo: String) {
            mIsFailed = true
        }

        /**
         * 录制结束
         */
        override fun onRecordEnd(code: Int, resultInfo: String) {
            // wasStopped is checked and cleared here, so resetPrepared runs once per stop.
            if (wasStopped) {
                wasStopped = false
                RecorderCore.resetPrepared()
            }
        }

        override fun onPermissionFailed(code: Int, resultInfo: String) {

        }

    }

    override fun needsOriginalCopy(): Boolean {
        // An original copy is requested only while menu index 1 is selected.
        return mViewModel.selectedIndex == 1
    }

    /**
     * A non-null tip is shown on the UI thread, and null hides the text. The visibility checks
     * skip updates that would change nothing.
     */
    fun faceText(tips: String?) {
        tips?.let {
            runOnUiThread {
                if (findViewById<TextView>(R.id.tvFaceText).visibility != View.VISIBLE) {
                    findViewById<TextView>(R.id.tvFaceText).visibility = View.VISIBLE
                }
                findViewById<TextView>(R.id.tvFaceText).text = tips
            }
        } ?: kotlin.run {
            if (findViewById<TextView>(R.id.tvFaceText).visibility != View.GONE) {
                runOnUiThread { findViewById<TextView>(R.id.tvFaceText).visibility = View.GONE }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<GlTouchView>(R.id.gl_touch)?.setViewHandler(null)
        // Handlers and references are dropped so the view and recorder callbacks no longer reach
        // this activity after destroy.
        findViewById<GlTouchView>(R.id.gl_touch)?.bindZoomHandler(null, null as CameraZoomController.ZoomListener?)
        mCameraZoom = null
        mRecorderCallBack = null
    }

    override fun onRecorder(photo: Boolean) {
        mIsPhoto = photo
        // The same button stops an ongoing recording or otherwise starts a new capture through the
        // countdown.
        if (RecorderCore.isRecording()) {
            stopRecording()
        } else {
            countdown()
        }
    }

    /**
     * 倒计时
     */
    private fun countdown() {
        // Example: delayTime 3 gives a 3000 ms timer that ticks each second and shows the
        // remaining seconds, then captures in onFinish.
        if (delayTime <= 0) {
            findViewById<View>(R.id.tvWaiting).visibility = View.GONE
            startCapture(mIsPhoto)
        } else {
            findViewById<View>(R.id.tvWaiting).visibility = View.VISIBLE
            var time = delayTime
            time *= 1000
            // Any running timer is cancelled first, so two countdowns cannot both start a capture.
            recordTimer?.cancel()
            recordTimer = object : CountDownTimer(time.toLong(), 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    findViewById<TextView>(R.id.tvWaiting).text = millisUntilFinished.toSeconds().toInt().toString()
                }

                override fun onFinish() {
                    findViewById<View>(R.id.tvWaiting).visibility = View.GONE
                    startCapture(mIsPhoto)
                }
            }.start()
        }
    }

    override fun onSwitch() {
        // The shade is hidden on a camera switch and drawn again by onCamera for the new camera.
        findViewById<ImageView>(R.id.ivFaceShade).visibility = View.GONE
    }

    override fun onRatio(mode: Int) {
        mViewModel.mode = mode
        // Clearing both flags and the prepared state lets initViewCamera run the full camera setup
        // again.
        shotInProgress = false//重走相机初始化
        cameraStarted = false
        RecorderCore.resetPrepared()
        initViewCamera()
    }



    override fun enableLine(enable: Boolean) {
        findViewById<GlTouchView>(R.id.gl_touch)!!.setEnableLine(enable)
    }

    override fun isEnableLine(): Boolean {
        return findViewById<GlTouchView>(R.id.gl_touch)!!.isGridEnabled
    }

    override fun hide() {
        hideFragment()
    }

    override fun onAlbum() {
        mAlbumContracts?.launch(null)
    }


    override fun onBackPressed() {
        // Back during a countdown cancels it and stays on the screen.
        if (findViewById<View>(R.id.tvWaiting).visibility == View.VISIBLE) {
            findViewById<View>(R.id.tvWaiting).visibility = View.GONE
            recordTimer?.cancel()
            return
        }
        // -1 means the menu fragment did not handle back. With captured paths an exit dialog is
        // shown, and with none the recorder exits directly; any other value means the fragment
        // handled it.
        if (mMenuFragment.onBackPressed() == -1) {
            if (mViewModel.paths.size > 0) {
                showExitDialog()
                return
            }
        } else {
            return
        }
        exitRecorder()
    }


    private fun onNext() {
        // With no captured paths there is nothing to finish, so the recorder exits instead.
        if (mViewModel.paths.isEmpty()) {
            exitRecorder()
        } else {
            finishCapture(mIsPhoto)
        }
    }


    private var mCurrentFragment: BaseFragment? = null

    private fun menuShow(childFragment: Boolean) {
        findViewById<ImageView>(R.id.menuCancel).visibility =
            if (childFragment) View.GONE else View.VISIBLE
    }

    /**
     * Hides the child fragment, if there is one, and restores the menu container and the cancel
     * button.
     */
    private fun hideFragment() {
        mCurrentFragment?.let {
            supportFragmentManager.beginTransaction().hide(it).commitAllowingStateLoss()
        }
        mCurrentFragment = null
        findViewById<FrameLayout>(R.id.menuFragment).visibility = View.VISIBLE
        menuShow(false)
    }


}

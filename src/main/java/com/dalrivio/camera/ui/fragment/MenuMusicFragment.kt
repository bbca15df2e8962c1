/*
 * Runs the camera recording menu overlay. Button clicks go to the host activity's EditorListener
 * and to RecorderCore. State in the activity-wide CameraViewModel (recorded clip list, chosen
 * music, status text, camera facing) flows back through LiveData observers into view visibility.
 * The CameraConfig captured in onAttach decides which controls may ever appear, and setRecorderUI
 * hides or restores them as recording starts and stops. onAttach must run before initViews, since
 * every listener reads mMenuListener and mCameraConfig.
 */
package com.dalrivio.camera.ui.fragment

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.alvaza.recorder.api.RecorderCore
import com.dalrivio.camera.R
import com.dalrivio.camera.entry.CameraManager
import e.h.a.listener.EditorListener
import com.dalrivio.camera.ui.adapter.RecorderVideoAdapter
import com.dalrivio.camera.ui.contract.ConfigResultContract
import com.dalrivio.camera.viewmodel.CameraViewModel
import com.dalrivio.camera.widget.SpeedView
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.helper.initLinear
import com.dalrivio.common.utils.ViewUtils
import com.dalrivio.camera.entry.CameraConfig
import kotlin.math.abs

class MenuMusicFragment : BaseFragment() {

    /**
     * Scoped to the activity rather than the fragment, so other fragments of the same activity get
     * the same view model and its LiveData.
     */
    private val mViewModel: CameraViewModel by lazy {
        ViewModelProvider(requireActivity()).get(CameraViewModel::class.java)
    }

    private lateinit var mMenuListener: EditorListener
    private lateinit var mConfigResult: ActivityResultLauncher<Boolean>
    private lateinit var mRecorderVideoAdapter: RecorderVideoAdapter
    private lateinit var mCameraConfig: CameraConfig

    private var mSpeed: Double = 1.0 //设置的变速数值[0.3333~3]
    /**
     * Read-only view of mSpeed; it stays 1.0 until the SpeedView reports a choice.
     */
    val speed: Double
        get() = mSpeed

    /**
     * Passing true hides every menu, the speed panel, the clip list and the music label, and shows
     * the pause icon. Passing false restores the menus, but shows rvFile only when clips exist,
     * the music label only when pause mode is off and music is set, and the speed icon only
     * outside torch mode. It needs initRvVideo to have run, or the lateinit adapter throws.
     */
    fun setRecorderUI(recorder: Boolean) {
        if (recorder) {
            requireView().findViewById<RelativeLayout>(R.id.menuTop).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.menuLeft).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.menuRight).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.menuLayout).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llSpeed).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.menuSpeed).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rvFile).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvMusic).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.btnCamera)
                .setImageResource(R.drawable.camera_ic_recorder_pause)
        } else {
            requireView().findViewById<RelativeLayout>(R.id.menuTop).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.menuLeft).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.menuRight).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.menuLayout).visibility = View.VISIBLE
            // Hidden only when recording stops; the messageData observer makes it visible again
            // when the next message arrives.
            requireView().findViewById<RelativeLayout>(R.id.rlTime).visibility = View.GONE
            if (mRecorderVideoAdapter.itemCount > 0) {
                requireView().findViewById<RecyclerView>(R.id.rvFile).visibility = View.VISIBLE
            }
            if (!mCameraConfig.isPauseEnabled && mViewModel.music != null) {
                requireView().findViewById<TextView>(R.id.tvMusic).visibility = View.VISIBLE
            }
            if (!mCameraConfig.isTorchEnabled) {
                requireView().findViewById<ImageView>(R.id.menuSpeed).visibility = View.VISIBLE
            }
            requireView().findViewById<ImageView>(R.id.btnCamera)
                .setImageResource(R.drawable.camera_ic_recorder)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement EditorListener, or this cast throws.
        mMenuListener = context as EditorListener
        // Read once here, so initViews and all click handlers use this reference.
        mCameraConfig = CameraManager.config
    }

    override fun initData() {
        // AndroidX requires registration before the fragment is started; the empty callback means
        // the returned result is ignored.
        mConfigResult = registerForActivityResult(
            ConfigResultContract()
        ) {}
    }

    override fun initViews() {
        initView()
        mViewModel.listChangedData.observe(this) {
            notifyRecorderVideo()
        }
        // Keeps RecorderCore's music in sync with the view model: music is added and its name
        // shown only when pause mode is off, otherwise the label is hidden and the recorder's
        // music cleared.
        mViewModel.musicChangedData.observe(this) {
            val music = mViewModel.music
            if (!mCameraConfig.isPauseEnabled && music != null) {
                RecorderCore.addMusic(music)
                requireView().findViewById<TextView>(R.id.tvMusic).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvMusic).text = mViewModel.getMusicName()
            } else {
                requireView().findViewById<TextView>(R.id.tvMusic).visibility = View.GONE
                RecorderCore.clearMusic()
            }
        }
        mViewModel.messageData.observe(this) {
            // Only switches to VISIBLE when hidden, so repeated messages just refresh the time and
            // fps text.
            if (requireView().findViewById<RelativeLayout>(R.id.rlTime).visibility == View.GONE) {
                requireView().findViewById<RelativeLayout>(R.id.rlTime).visibility = View.VISIBLE
            }
            requireView().findViewById<TextView>(R.id.tvTime).text = mViewModel.message
            requireView().findViewById<TextView>(R.id.tvFps).text = mViewModel.fpsText
        }
        // On every facing change the flash is forced off and unchecked; the toggle is enabled only
        // when the new value is false, i.e. not front-facing.
        mViewModel.getCameraFront().observe(this) {
            RecorderCore.setFlashMode(false)
            requireView().findViewById<CheckedTextView>(R.id.menuFlash)?.isChecked = false
            requireView().findViewById<CheckedTextView>(R.id.menuFlash)?.isEnabled = !it
        }
    }

    private fun initView() {
        requireView().findViewById<ImageView>(R.id.menuCancel).setOnClickListener {
            mMenuListener.onCancel()
        }
        requireView().findViewById<TextView>(R.id.menuSetting).setOnClickListener {
            // The contract's Boolean input is true whenever bitrate differs from 1.
            mConfigResult.launch(mCameraConfig.bitrate != 1)
        }
        requireView().findViewById<CheckedTextView>(R.id.menuFlash).setOnClickListener {
            // Clicks are ignored until the facing LiveData holds a value.
            val front = mViewModel.getCameraFront().value ?: return@setOnClickListener
            if (front) { //前置摄像头不需要开启闪光灯
                RecorderCore.setFlashMode(false)
                requireView().findViewById<CheckedTextView>(R.id.menuFlash)?.isChecked = false
            } else {
                val isFlash = !RecorderCore.getFlashMode()
                RecorderCore.setFlashMode(isFlash)
                requireView().findViewById<CheckedTextView>(R.id.menuFlash)?.isChecked = isFlash
            }
            requireView().findViewById<CheckedTextView>(R.id.menuFlash)?.isEnabled = !front
        }
        requireView().findViewById<TextView>(R.id.menuMusic).setOnClickListener {
            if (!mCameraConfig.isPauseEnabled) {
                mMenuListener.pickMusic()
            }
        }
        requireView().findViewById<TextView>(R.id.menuSwitch).setOnClickListener {
            // Facing is read before switching, so the posted value is the new facing. postValue
            // delivers later on the main thread, and the getCameraFront observer then resets the
            // flash.
            val switchCamera = RecorderCore.isFaceFront()
            RecorderCore.switchCamera() //切换摄像头
            mViewModel.getCameraFront().postValue(!switchCamera)
        }
        requireView().findViewById<Button>(R.id.menuBeauty).setOnClickListener {
            mMenuListener.showBeauty()
        }
        requireView().findViewById<Button>(R.id.menuFilter).setOnClickListener {
            mMenuListener.showFilter()
        }
        requireView().findViewById<SpeedView>(R.id.speed).setListener {
            // The listener value is used as an index into SPEED_DEFINE, so it must be 0..4. For
            // example, index 2 gives 1.0 and the off icon, while index 0 gives 0.333 and the on
            // icon; the 0.01 tolerance treats near-1 doubles as normal speed.
            mSpeed = SPEED_DEFINE[it]
            //改图标
            requireView().findViewById<ImageView>(R.id.menuSpeed)
                .setImageResource(
                    if (abs(mSpeed - 1) < 0.01) {
                        //正常速度
                        R.drawable.camera_ic_speed_off
                    } else {
                        //开启变速
                        R.drawable.camera_ic_speed_on
                    }
                )
        }
        // Swaps the speed panel and its icon so only one is visible; in torch mode both are hidden
        // instead.
        requireView().findViewById<ImageView>(R.id.menuSpeed).setOnClickListener {
            if (mCameraConfig.isTorchEnabled) {
                requireView().findViewById<LinearLayout>(R.id.llSpeed).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.menuSpeed).visibility = View.GONE
            } else {
                if (requireView().findViewById<LinearLayout>(R.id.llSpeed).visibility == View.VISIBLE) {
                    requireView().findViewById<LinearLayout>(R.id.llSpeed).visibility =
                        View.GONE
                    requireView().findViewById<ImageView>(R.id.menuSpeed).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.llSpeed).visibility =
                        View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.menuSpeed).visibility =
                        View.GONE
                }
            }
        }

        requireView().findViewById<TextView>(R.id.tvMusic).setOnClickListener {
            mViewModel.clearMusic()
        }
        requireView().findViewById<ImageView>(R.id.btnSure).setOnClickListener {
            mMenuListener.finishRecording()
        }
        requireView().findViewById<ImageView>(R.id.btnCamera).setOnClickListener {
            // Disabled for 500 ms so a double tap cannot toggle recording twice; the re-enable is
            // posted on the same view.
            it.isEnabled = false //防止快速点击
            mMenuListener.toggleRecording(false)
            it.postDelayed({
                it.isEnabled = true
            }, 500)
        }
        initRvVideo()
        // These config flags hide controls once at setup; setRecorderUI(false) later re-shows
        // menuRight and the music label only under its own checks.
        if (mCameraConfig.isRecordAudio) {
            requireView().findViewById<LinearLayout>(R.id.menuRight).visibility = View.GONE
        }
        if (mCameraConfig.isRecordVideo) {
            requireView().findViewById<Button>(R.id.menuFilter).visibility = View.GONE
        }
        if (mCameraConfig.isPauseEnabled) {
            requireView().findViewById<TextView>(R.id.menuMusic).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvMusic).visibility = View.GONE
        }
        if (mCameraConfig.isTorchEnabled) {
            requireView().findViewById<LinearLayout>(R.id.llSpeed).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.menuSpeed).visibility = View.GONE
        }
        // Flash starts disabled under stabilization, but the facing observer and flash click
        // handler later set isEnabled from facing alone.
        requireView().findViewById<CheckedTextView>(R.id.menuFlash)
            ?.isEnabled = !mCameraConfig.isStabilization
        ViewUtils.textMarquee(requireView().findViewById<TextView>(R.id.tvMusic))
    }

    private fun initRvVideo() {
        // Built from the view model's path list; notifyRecorderVideo refreshes it after each list
        // change.
        mRecorderVideoAdapter = RecorderVideoAdapter(mViewModel.paths)
        val view = requireView().findViewById<RecyclerView>(R.id.rvFile)
        view.initLinear(mRecorderVideoAdapter, requireContext(), 0)
        mRecorderVideoAdapter.addChildClickViewIds(R.id.ivDelete)
        // Tapping an item's delete icon removes that path in the view model, whose listChangedData
        // then drives notifyRecorderVideo.
        mRecorderVideoAdapter.setOnItemChildClickListener { _, _, position ->
            mViewModel.removePath(position)
        }
        mRecorderVideoAdapter.setOnItemClickListener { _, _, _ ->
        }
    }


    /**
     * 通知删除录制的文件
     */
    private fun notifyRecorderVideo() {
        // An empty list hides both the clip list and the confirm button. With clips, the views and
        // adapter update only when isFullScreen is set; otherwise nothing changes here.
        if (mViewModel.paths.size <= 0) {
            requireView().findViewById<RecyclerView>(R.id.rvFile).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.btnSure).visibility = View.GONE
        } else {
            if (mCameraConfig.isFullScreen) {
                requireView().findViewById<RecyclerView>(R.id.rvFile).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.btnSure).visibility =
                    if (isNext()) View.VISIBLE else View.GONE
                mRecorderVideoAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * 是否可以点击下一步
     * @return true可以
     */
    private fun isNext(): Boolean {
        // A minDuration of zero or less means no minimum. With minDuration 3000 and totalDuration
        // 2000 this returns false, and notifyRecorderVideo hides btnSure.
        if (mCameraConfig.minDuration > 0) {
            if (mCameraConfig.minDuration > mViewModel.totalDuration) {
                return false
            }
        }
        return true
    }


    override fun getLayoutId(): Int = R.layout.camera_fragment_menu_music

    /**
     * Back first closes an open speed panel, restoring its icon unless torch mode hides it, and
     * returns 0 instead of deferring to the base class.
     */
    override fun onBackPressed(): Int {
        if (requireView().findViewById<LinearLayout>(R.id.llSpeed).visibility == View.VISIBLE) {
            requireView().findViewById<LinearLayout>(R.id.llSpeed).visibility = View.GONE
            if (!mCameraConfig.isTorchEnabled) {
                requireView().findViewById<ImageView>(R.id.menuSpeed).visibility = View.VISIBLE
            }
            return 0
        }
        return super.onBackPressed()
    }

    companion object {

        //设定的倍数
        private val SPEED_DEFINE = doubleArrayOf(1.0 / 3.0, 1 / 2.0, 1.0, 2.0, 3.0)

        /**
         * Exposed as a static method for Java callers.
         */
        @JvmStatic
        fun newInstance() = MenuMusicFragment()
    }
}

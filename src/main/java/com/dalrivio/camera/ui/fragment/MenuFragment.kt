/*
 * Builds the recorder's bottom bar from its layout and forwards each button to the host activity,
 * which must implement EditorListener. Aspect mode lives in the activity-scoped CameraViewModel:
 * the ratio button asks the host for the next mode, and the modeData observer redraws the label.
 * Speed, countdown and photo/video mode stay in this fragment as indices and a flag, which the
 * host reads through the getters.
 */
package com.dalrivio.camera.ui.fragment

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dalrivio.camera.R
import com.dalrivio.camera.viewmodel.CameraViewModel
import com.dalrivio.common.base.BaseFragment
import e.h.a.listener.EditorListener

/**
 * 录制菜单: the recorder's bottom bar. Its buttons call the host's EditorListener (beauty, filter,
 * music, aspect mode, 2x zoom, record, done, close); photo/video mode, speed and countdown are
 * kept here for the host to read when it starts a capture.
 */
class MenuFragment : BaseFragment() {

    private var listener: EditorListener? = null
    private val mViewModel by lazy {
        ViewModelProvider(requireActivity()).get(CameraViewModel::class.java)
    }
    private var speedIndex = 0
    private var countdownIndex = 0
    /**
     * Photo mode holds until the user picks video in rgRecordMode.
     */
    private var photoMode = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException when the host activity does not implement
        // EditorListener.
        listener = context as EditorListener
    }

    override fun getLayoutId(): Int = R.layout.camera_fragment_menu

    override fun initViews() {
        val root = requireView()
        root.findViewById<View>(R.id.ivCancel).setOnClickListener { listener?.onCancel() }
        root.findViewById<View>(R.id.btnBeauty).setOnClickListener { listener?.showBeauty() }
        root.findViewById<View>(R.id.btnFilter).setOnClickListener { listener?.showFilter() }
        root.findViewById<View>(R.id.btnMusic).setOnClickListener { listener?.pickMusic() }
        // Each press sends the current photo flag, so a mode switch takes effect on the next
        // press.
        root.findViewById<View>(R.id.btnRecord).setOnClickListener { listener?.toggleRecording(photoMode) }
        root.findViewById<View>(R.id.btnDone).setOnClickListener { listener?.finishRecording() }
        root.findViewById<CheckBox>(R.id.cbZoom).setOnCheckedChangeListener { _, isChecked ->
            listener?.setZoom2x(isChecked)
        }
        root.findViewById<TextView>(R.id.btnRatio).setOnClickListener {
            // Asks for the next of the six modes, wrapping around, so mode 5 gives 0. The label
            // changes only when modeData reports the new mode.
            listener?.selectRatio((mViewModel.mode + 1) % RATIO_NAMES.size)
        }
        root.findViewById<TextView>(R.id.btnSpeed).setOnClickListener {
            // Cycles 1.0, 2.0, 0.5, then back to 1.0.
            speedIndex = (speedIndex + 1) % SPEEDS.size
            refreshMenuState()
        }
        root.findViewById<TextView>(R.id.btnCountdown).setOnClickListener {
            // Cycles 0, 3 and 5 seconds, then back to off.
            countdownIndex = (countdownIndex + 1) % COUNTDOWNS.size
            refreshMenuState()
        }
        root.findViewById<RadioGroup>(R.id.rgRecordMode).setOnCheckedChangeListener { _, checkedId ->
            photoMode = checkedId == R.id.rbPhoto
        }
        mViewModel.modeData.observe(viewLifecycleOwner) { refreshMenuState() }
        mViewModel.messageData.observe(viewLifecycleOwner) {
            // The text comes from the view model's message, not from the observed value.
            root.findViewById<TextView>(R.id.tvRecordTime).text = mViewModel.message
        }
        refreshMenuState()
    }

    private fun refreshMenuState() {
        // With no view there is nothing to draw, so it returns.
        val root = view ?: return
        // The modulo keeps any mode inside the six names, so mode 7 shows 1:1.
        root.findViewById<TextView>(R.id.btnRatio).text = RATIO_NAMES[mViewModel.mode % RATIO_NAMES.size]
        root.findViewById<TextView>(R.id.btnSpeed).text = getString(R.string.camera_speed, SPEEDS[speedIndex])
        root.findViewById<TextView>(R.id.btnCountdown).text =
            if (getCountdown() > 0) getString(R.string.camera_countdown, getCountdown())
            else getString(R.string.camera_countdown_off)
    }

    /** 录制倍速 */
    fun getSpeed(): Double = SPEEDS[speedIndex]

    /** 倒计时, in seconds; 0 starts at once */
    fun getCountdown(): Int = COUNTDOWNS[countdownIndex]

    /** true takes a photo, false records a video */
    fun getRecordMode(): Boolean = photoMode

    fun setRecording(recording: Boolean) {
        val root = view ?: return
        // The selected state marks the record button as recording.
        root.findViewById<View>(R.id.btnRecord).isSelected = recording
        // While recording only the record button and the time stay.
        val others = if (recording) View.INVISIBLE else View.VISIBLE
        root.findViewById<View>(R.id.groupTools).visibility = others
        root.findViewById<View>(R.id.btnDone).visibility = others
        root.findViewById<View>(R.id.ivCancel).visibility = others
    }

    /** The menu opens no panel of its own: -1, the host handles back. */
    override fun onBackPressed(): Int = -1

    companion object {
        private val SPEEDS = doubleArrayOf(1.0, 2.0, 0.5)
        private val COUNTDOWNS = intArrayOf(0, 3, 5)
        /**
         * Indexed by aspect mode, in the same order as RecordSettings' modes 0 to 5.
         */
        private val RATIO_NAMES = arrayOf("Full", "1:1", "3:4", "4:3", "9:16", "16:9")

        @JvmStatic
        fun newInstance(): MenuFragment = MenuFragment()
    }
}

/*
 * Wires three seek bars to the activity-scoped CameraViewModel, so the recorder screen sees the
 * same skin beauty values. A drag turns the progress into a 0..1 factor, stores it and asks the
 * view model to refresh. Reset clears the view model's beauty and puts the bars back to 0.
 */
package com.dalrivio.camera.ui.fragment

import android.widget.SeekBar
import androidx.lifecycle.ViewModelProvider
import com.dalrivio.camera.R
import com.dalrivio.camera.viewmodel.CameraViewModel
import com.dalrivio.common.base.BaseFragment
import e.h.a.listener.Hideable

/**
 * 美颜: the recorder's beauty panel. Smoothing, whitening and ruddiness (0..100) go into the camera
 * view model's skin beauty, and each change refreshes the recorder.
 */
class BeautyFragment : BaseFragment() {

    /**
     * Scoped to the activity, so the panel and the recorder share one CameraViewModel.
     */
    private val mViewModel by lazy {
        ViewModelProvider(requireActivity()).get(CameraViewModel::class.java)
    }

    override fun getLayoutId(): Int = R.layout.camera_fragment_beauty

    override fun initViews() {
        val root = requireView()
        // The smoothing bar writes through setDefaultValue; the other two bars have setters of
        // their own.
        bind(root.findViewById(R.id.sbSmoothing)) { mViewModel.skinBeauty.setDefaultValue(it) }
        bind(root.findViewById(R.id.sbWhitening)) { mViewModel.skinBeauty.setWhitening(it) }
        bind(root.findViewById(R.id.sbRuddy)) { mViewModel.skinBeauty.setRuddy(it) }
        root.findViewById<android.view.View>(R.id.btnReset).setOnClickListener {
            mViewModel.resetBeauty()
            // Setting progress here does not come from the user, so the listeners skip it and
            // resetBeauty alone decides the values.
            root.findViewById<SeekBar>(R.id.sbSmoothing).progress = 0
            root.findViewById<SeekBar>(R.id.sbWhitening).progress = 0
            root.findViewById<SeekBar>(R.id.sbRuddy).progress = 0
        }
        root.findViewById<android.view.View>(R.id.btnClose).setOnClickListener { onBackPressed() }
    }

    private fun bind(seekBar: SeekBar, apply: (Float) -> Unit) {
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Progress 0..100 becomes 0..1: a bar at 35 gives 0.35.
                    apply(progress / 100f)
                    mViewModel.notifyRefresh()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /** Back closes the panel. */
    override fun onBackPressed(): Int {
        (activity as? Hideable)?.hide()
        return 0
    }

    companion object {
        @JvmStatic
        fun newInstance(): BeautyFragment = BeautyFragment()
    }
}

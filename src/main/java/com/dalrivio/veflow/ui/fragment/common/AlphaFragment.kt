/*
 * Shows a seek bar and reports its position to a ProgressAdjustable listener as a fraction of the
 * bar's max. initViews reads the listener's progress once to place the thumb, so setListener
 * should be called before then; without a listener the thumb starts at max.
 */
package com.dalrivio.veflow.ui.fragment.common

import android.widget.SeekBar
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.widget.SeekBarExtView
import com.dalrivio.veflow.R
import com.dalrivio.veflow.player.ProgressAdjustable

class AlphaFragment : BaseFragment() {
    companion object {
        @JvmStatic
        fun newInstance() = AlphaFragment()
    }

    private var listener: ProgressAdjustable? = null
    fun setListener(listener: ProgressAdjustable) {
        this.listener = listener
    }

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_alpha
    }

    override fun initViews() {
        requireView().findViewById<SeekBarExtView>(R.id.seekBar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Skips changes made in code, such as the starting position set below, so they are
                // not sent back to the listener.
                if (!fromUser) return
                // Turns the step into a fraction; e.g. progress 25 with max 100 sends 0.25.
                listener?.setProgress(progress * 1f / seekBar.max)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        // Turns the fraction back into a step; e.g. 0.5 with max 100 gives 50.
        requireView().findViewById<SeekBarExtView>(R.id.seekBar).progress = ((listener?.getProgress() ?: 1F) * requireView().findViewById<SeekBarExtView>(
            R.id.seekBar
        ).max).toInt()
    }
}

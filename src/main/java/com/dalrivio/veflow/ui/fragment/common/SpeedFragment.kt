/*
 * Shows a ruler-style seek bar for a speed value and reports it to a ProgressBindable listener
 * only when a seek ends. The starting value comes from the listener when views are initialized, so
 * setListener should be called before then; without a listener the ruler starts at 1.
 */
package com.dalrivio.veflow.ui.fragment.common

import com.dalrivio.common.base.BaseFragment
import com.dalrivio.veflow.R
import com.dalrivio.veflow.player.ProgressBindable
import com.dalrivio.veflow.widget.SeekBarRulerView

class SpeedFragment : BaseFragment() {
    companion object {
        @JvmStatic
        fun newInstance() = SpeedFragment()
    }

    private var listener: ProgressBindable? = null

    private fun initView() {
        requireView().findViewById<SeekBarRulerView>(R.id.speed).setOnSeekListener(object :
            SeekBarRulerView.OnSeekListener {
            override fun onSeekStart(value: Float) {

            }

            override fun onSeek(value: Float) {
            }

            override fun onSeekEnd(value: Float) {
                // Only the final value reaches the listener; the start and in-between seek events
                // are ignored.
                listener?.setProgress(value)
            }
        })
        // Deferred with post so setValue runs after the current UI work, once the ruler is in
        // place.
        requireView().findViewById<SeekBarRulerView>(R.id.speed).post {
            requireView().findViewById<SeekBarRulerView>(R.id.speed)
                .setValue(listener?.getProgress() ?: 1F)
        }
    }

    fun setListener(listener: ProgressBindable) {
        this.listener = listener
    }

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_music_speed
    }

    override fun initViews() {
        initView()
    }
}

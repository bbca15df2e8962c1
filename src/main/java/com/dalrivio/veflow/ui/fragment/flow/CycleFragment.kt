/*
 * Lets the user choose one of three cycle modes with radio buttons and passes the choice to an
 * IndexPicker as an index: 0 for Continuous, 1 for Bounce and 2 for Rewind. initViews wires the
 * buttons and checks the one that matches the listener's current index, so the listener should be
 * set first. Closing through getOptionalLayoutId tells the listener onCancel.
 */
package com.dalrivio.veflow.ui.fragment.flow

import android.view.View
import android.widget.RadioButton
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.veflow.R
import com.dalrivio.veflow.player.IndexPicker

class CycleFragment : BaseFragment(), View.OnClickListener {
    companion object {
        @JvmStatic
        fun newInstance() = CycleFragment()
    }

    private var listener: IndexPicker? = null
    private fun initView() {
        requireView().findViewById<RadioButton>(R.id.btnContinuous).setOnClickListener(this)
        requireView().findViewById<RadioButton>(R.id.btnBounce).setOnClickListener(this)
        requireView().findViewById<RadioButton>(R.id.btnRewind).setOnClickListener(this)
        val index = listener?.getIndex()
        // Reads 0 as Continuous and 1 as Bounce. A null listener or any other index checks Rewind.
        if (index == 0) requireView().findViewById<RadioButton>(R.id.btnContinuous).isChecked = true
        else if (index == 1) requireView().findViewById<RadioButton>(R.id.btnBounce).isChecked =
            true
        else requireView().findViewById<RadioButton>(R.id.btnRewind).isChecked = true
    }

    override fun getOptionalLayoutId(): Int {
        // Calls onCancel on every call, then returns 0 whether or not a listener is set.
        listener?.onCancel()
        return 0
    }

    fun setListener(listener: IndexPicker) {
        this.listener = listener
    }

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_cycle
    }

    override fun initViews() {
        initView()
    }

    /**
     * Each button sends its fixed index. With no listener a click does nothing, and other view ids
     * are ignored.
     */
    override fun onClick(view: View) {
        listener?.let {
            when (view.id) {
                R.id.btnContinuous -> it.setIndex(0)
                R.id.btnBounce -> it.setIndex(1)
                R.id.btnRewind -> it.setIndex(2)
            }
        }
    }
}

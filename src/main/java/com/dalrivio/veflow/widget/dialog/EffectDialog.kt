/*
 * Shows a bottom dialog with two switches, built entirely in init. The layout is inflated and set
 * as content, and the window is made full width at the bottom with the bottom animation. The
 * switches are seeded from apply and cycle, and each later toggle is forwarded to its own
 * callback.
 */
package com.dalrivio.veflow.widget.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.dalrivio.common.widget.SwitchButton
import com.dalrivio.veflow.R

class EffectDialog(
    context: Context, apply: Boolean = false, cycle: Boolean = false,
    applyCallback: (isChecked: Boolean) -> Unit,
    cycleCallback: (isChecked: Boolean) -> Unit
)
    : Dialog(context, R.style.flow_dialog_style2) {

    @SuppressLint("InflateParams")
    private val mView = LayoutInflater.from(context).inflate(R.layout.flow_dialog_effect, null)
    private val applyView = mView.findViewById<SwitchButton>(R.id.swApply)
    private val cycleView = mView.findViewById<SwitchButton>(R.id.swCycle)

    init {
        setContentView(mView)
        window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            setWindowAnimations(R.style.flow_dialog_anim_bottom)
        }
        setCanceledOnTouchOutside(true)
        setCancelable(true)

        // The switch states are set before the listeners are attached, so the initial values never
        // reach the callbacks.
        applyView.isChecked = apply
        cycleView.isChecked = cycle
        applyView.setOnCheckedChangeListener { _, isChecked ->
            applyCallback(isChecked)
        }
        cycleView.setOnCheckedChangeListener { _, isChecked ->
            cycleCallback(isChecked)
        }

        // The close button only dismisses the dialog. The callbacks have already fired on each
        // toggle, so nothing is reported on close.
        mView.findViewById<ImageView>(R.id.btnClose).setOnClickListener { dismiss() }
    }
}

/*
 * Builds a centered confirm-or-close dialog for a draft upgrade. The Builder inflates the layout
 * and attaches button handlers once; create() then puts that view into a dialog window sized to
 * 80% of screen width. Both buttons only forward to the listener, so closing the dialog is left to
 * the listener's owner.
 */
package com.dalrivio.veflow.widget.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import app.media.MediaUtils
import com.alvaza.annotation.Keep
import com.dalrivio.veflow.R

@Keep
class UpgradeDraftDialog private constructor(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    class Builder(private val mContext: Context) {

        private var mListener: OnClickUpgradeListener? = null

        @SuppressLint("InflateParams")
        private val mView: View = LayoutInflater.from(mContext).inflate(R.layout.flow_dialog_upgrade_draft, null)

        init {
            initView()
        }

        private fun initView() {
            val btnSure: Button = mView.findViewById(R.id.btnSure)
            btnSure.setOnClickListener {
                // The listener is looked up at tap time, so a listener set after create() still
                // receives the click.
                mListener?.onSure()
            }
            val btnClose: View = mView.findViewById(R.id.btnClose)
            btnClose.setOnClickListener {
                mListener?.onCancel()
            }
        }

        fun create(): UpgradeDraftDialog {
            val builder = UpgradeDraftDialog(mContext, R.style.flow_dialog_style)
            builder.setContentView(mView)
            builder.window?.apply {
                setBackgroundDrawableResource(android.R.color.transparent)
                // For example, a screen 720 px wide gives a dialog 576 px wide.
                setLayout((MediaUtils.getScreenWidth(mContext) * 0.8).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
                setGravity(Gravity.CENTER_VERTICAL)
                setWindowAnimations(R.style.flow_dialog_anim)//设置窗口弹出动画
            }
            // Outside taps and Back close the dialog without calling onCancel, so the listener
            // hears only button taps.
            builder.setCanceledOnTouchOutside(true)
            builder.setCancelable(true)
            return builder
        }

        fun setListener(listener: OnClickUpgradeListener): Builder {
            mListener = listener
            return this
        }

    }

    interface OnClickUpgradeListener {
        fun onSure()
        fun onCancel()
    }
}

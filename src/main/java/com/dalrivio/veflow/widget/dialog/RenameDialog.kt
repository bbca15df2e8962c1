/*
 * Builds a centered rename dialog around a layout that the Builder inflates and wires once, when
 * the Builder is constructed. Callers chain setName and setListener on the Builder, then call
 * create(), which puts that same view into a dialog window 80% as wide as the screen. Tapping the
 * confirm button hides the keyboard and sends non-empty text to the listener. Tapping the close
 * button only notifies the listener, so closing the dialog is left to whoever owns it.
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
import android.widget.EditText
import app.media.MediaUtils
import com.alvaza.annotation.Keep
import com.alvaza.base.lib.utils.InputUtls
import com.dalrivio.veflow.R

@Keep
class RenameDialog private constructor(context: Context, themeResId: Int) : Dialog(context, themeResId) {


    class Builder(private val mContext: Context) {
        /**
         * Assigned in initView from init, so it is set before any public Builder method can touch
         * it.
         */
        private lateinit var mEtName: EditText
        private var mListener: OnClickRenameListener? = null

        @SuppressLint("InflateParams")
        private val mView: View = LayoutInflater.from(mContext).inflate(R.layout.flow_dialog_rename, null)

        /**
         * Runs after the mView initializer above, because property initializers and init blocks
         * execute in declaration order.
         */
        init {
            initView()
        }

        private fun initView() {
            mEtName = mView.findViewById(R.id.etName)
            val btnSure: Button = mView.findViewById(R.id.btnSure)
            btnSure.setOnClickListener {
                // The text is read when the button is tapped, so any edits made after setName are
                // what get reported.
                val name = mEtName.text.toString()
                InputUtls.hideKeyboard(mEtName)
                // An empty field produces no callback and leaves the dialog open; whitespace-only
                // text still passes.
                if (name != "")
                    mListener?.changeName(name)
            }
            val btnClose: View = mView.findViewById(R.id.btnClose)
            btnClose.setOnClickListener {
                mListener?.cancel()
            }
        }

        fun create(): RenameDialog {
            val builder = RenameDialog(mContext, R.style.flow_dialog_style)
            builder.setContentView(mView)
            builder.window?.apply {
                setBackgroundDrawableResource(android.R.color.transparent)
                // For example, a screen 1080 px wide gives a dialog 864 px wide, and its height
                // follows the content.
                setLayout((MediaUtils.getScreenWidth(mContext) * 0.8).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
                setGravity(Gravity.CENTER_VERTICAL)
                setWindowAnimations(R.style.flow_dialog_anim)//设置窗口弹出动画
            }
            // Back presses and outside taps close the dialog without calling the listener's
            // cancel.
            builder.setCanceledOnTouchOutside(true)
            builder.setCancelable(true)
            return builder
        }

        fun setListener(listener: OnClickRenameListener): Builder {
            mListener = listener
            return this
        }

        fun setName(name: String?): Builder {
            // A null name leaves the field empty.
            mEtName.setText(name)
            return this
        }

    }

    interface OnClickRenameListener {
        fun changeName(name: String)
        fun cancel()
    }
}

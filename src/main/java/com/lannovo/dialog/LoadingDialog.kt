/*
 * A modal loading indicator. Builder inflates the layout once, starts the animated GIF and wires
 * the cancel icon; build() then creates the dialog and passes it the message view and the cancel
 * listener. After that, setMessage updates the text, and showIfHidden and dismissIfShowing make
 * repeated show or dismiss calls harmless. A back press goes to the cancel listener when one was
 * given.
 */
package com.lannovo.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.lannovo.R
import com.lannovo.image.loadGif

class LoadingDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    private var messageView: TextView? = null
    private var cancelListener: OnCancelListener? = null

    internal fun dismissIfShowing() {
        if (isShowing) {
            dismiss()
        }
    }

    internal fun setCancelListener(listener: OnCancelListener?) {
        this.cancelListener = listener
    }

    /**
     * Does nothing until build() has supplied the message view.
     */
    fun setMessage(msg: String) {
        messageView?.run {
            text = msg
        }
    }

    internal fun showIfHidden() {
        if (!isShowing) {
            show()
        }
    }

    /**
     * With a listener set, a back press only calls onCancel and skips Dialog's own handling, so
     * setCancelable(false) does not block it. With no listener, the normal back behaviour runs.
     * The elvis branch runs only for a null listener, because run returns Unit, not null.
     */
    override fun onBackPressed() {
        cancelListener?.run {
            onCancel()
        } ?: {
            super.onBackPressed()
        }()
    }


    private fun setMessageView(tv: TextView) {
        this.messageView = tv
    }

    class Builder(private val mContext: Context) {
        private var cancelable = true
        private var canceledOnTouchOutside = true
        private val mView: View
        private val messageView: TextView
        private var cancelListener: OnCancelListener? = null
        private val cancelView: ImageView?

        init {
            this.mView = LayoutInflater.from(mContext).inflate(R.layout.common_dialog_pro_loading, null)
            val loading = mView.findViewById<ImageView>(R.id.ivLoading)
            loading.loadGif(R.drawable.common_animated)
            messageView = mView.findViewById(R.id.tvMsg)
            cancelView = mView.findViewById(R.id.ivCancel)
            // The click reads the Builder's listener at tap time, so a later setOnCancelListener
            // changes what the icon calls. The dialog's back press keeps the listener that was
            // copied in build().
            cancelView!!.setOnClickListener {
                cancelListener?.run {
                    onCancel()
                }
            }
        }

        fun build(): LoadingDialog {
            val dialog = LoadingDialog(mContext, R.style.common_dialog_style)
            dialog.setContentView(mView)
            dialog.setMessageView(messageView)
            dialog.setCancelListener(cancelListener)
            dialog.window?.let {
                it.setBackgroundDrawableResource(android.R.color.transparent)
                it.setGravity(Gravity.CENTER)
                it.setWindowAnimations(R.style.common_dialog_scale_anim)
            }
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
            dialog.setCancelable(cancelable)
            return dialog
        }

        fun setCancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }

        fun setCanceledOnTouchOutside(canceledOnTouchOutside: Boolean): Builder {
            this.canceledOnTouchOutside = canceledOnTouchOutside
            return this
        }

        fun setOnCancelListener(cancelListener: OnCancelListener?): Builder {
            this.cancelListener = cancelListener
            cancelListener?.apply {
                // The icon is only made visible here; passing null leaves its visibility as it
                // was.
                cancelView?.visibility = View.VISIBLE
            }
            return this
        }

    }

    interface OnCancelListener {
        fun onCancel()
    }

}

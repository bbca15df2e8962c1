/*
 * Builds a confirmation dialog with an optional title, a scrollable message and up to two buttons,
 * sized to 80% of the screen width. The init block inflates the layout and looks up its views, so
 * the Factory can fill texts and listeners before show triggers onCreate, which only attaches the
 * view. An empty title or message hides that view. The sure button reports onSuccess and the
 * cancel button reports onFailure on the given ActionCallback, and each then dismisses the dialog.
 */
package com.dalrivio.common.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.callback.ActionCallback
import app.media.MediaUtils
import com.lannovo.R

/**
 * The constructor is private, so instances come only through create or createWithDefaults.
 */
class OptionsDialog private constructor(context: Context, cancelable: Boolean, cancelTouchOutside: Boolean) :
        AlertDialog(context, R.style.common_dialog) {

    private val width: Int

    private val view: View
    private val titleView: TextView
    private val messageView: TextView
    private val sureButton: TextView
    private val cancelButton: TextView
    private val buttonBar: LinearLayout
    private val divider: View

    init {
        // Computed once at construction, for example a 1080 px screen gives 864 px; onCreate
        // applies it.
        width = (MediaUtils.getScreenWidth(context) * 0.8).toInt()
        setCancelable(cancelable)
        setCanceledOnTouchOutside(cancelTouchOutside)
        view = LayoutInflater.from(context).inflate(R.layout.common_dialog_options, null)
        titleView = view.findViewById(R.id.tvTitle)
        messageView = view.findViewById(R.id.tvMessage)
        sureButton = view.findViewById(R.id.btnSure)
        cancelButton = view.findViewById(R.id.btnCancel)
        buttonBar = view.findViewById(R.id.llBottom)
        divider = view.findViewById(R.id.common_dialog_vertical_line)

        // Lets a long message be scrolled within its TextView.
        messageView.movementMethod = ScrollingMovementMethod.getInstance()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Attaches the view inflated in init with the stored width and a height that follows the
        // content.
        val params = LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, 0f)
        setContentView(view, params)
    }

    private fun setTitleText(title: CharSequence?) {
        // Visibility is only ever set to GONE here, never back to VISIBLE; each instance is
        // configured once by create.
        if (TextUtils.isEmpty(title)) {
            titleView.visibility = View.GONE
        } else {
            titleView.text = title
        }
    }

    private fun setMessageText(msg: CharSequence?) {
        if (TextUtils.isEmpty(msg)) {
            messageView.visibility = View.GONE
        } else {
            messageView.text = msg
        }
    }

    private fun setupButtons(sure: String?, cancel: String?, listener: ActionCallback) {
        // Both texts empty hides the whole button bar. The divider between the buttons shows only
        // when both texts are non-empty, so a sure label with a null cancel label gives a single
        // button with no divider.
        if (TextUtils.isEmpty(sure) && TextUtils.isEmpty(cancel)) {
            buttonBar.visibility = View.GONE
        } else {
            divider.visibility = if (TextUtils.isEmpty(sure) || TextUtils.isEmpty(cancel)) View.GONE else View.VISIBLE

            setButton(1, sure, listener)
            setButton(2, cancel, listener)
        }
    }

    // whichButton: 1 is the sure button, 2 is the cancel button
    private fun setButton(whichButton: Int, text: CharSequence?, listener: ActionCallback) {
        // A button is hidden only when its text is null; an empty but non-null text keeps it
        // visible with that text.
        when (whichButton) {
            1 -> {
                if (text != null) {
                    sureButton.text = text
                    // The callback runs before dismiss, so the dialog is still showing while
                    // onSuccess executes.
                    sureButton.setOnClickListener {
                        listener.onSuccess()
                        dismiss()
                    }
                } else {
                    sureButton.visibility = View.GONE
                }
            }
            2 -> {
                if (text != null) {
                    cancelButton.text = text
                    cancelButton.setOnClickListener {
                        listener.onFailure()
                        dismiss()
                    }
                } else {
                    cancelButton.visibility = View.GONE
                }
            }
        }
    }

    companion object Factory {

        /**
         * Sets the optional dismiss listener first, then the title, message and buttons; the
         * caller still has to call show.
         */
        @JvmStatic
        fun create(context: Context, title: String?, message: String?, sure: String?, cancel: String?,
                   cancelable: Boolean, cancelTouchOutside: Boolean, listener: ActionCallback,
                   dismissListener: DialogInterface.OnDismissListener?): OptionsDialog {
            val dialog = OptionsDialog(context, cancelable, cancelTouchOutside)
            dismissListener?.let {
                dialog.setOnDismissListener(it)
            }
            dialog.setTitleText(title)
            dialog.setMessageText(message)
            dialog.setupButtons(sure, cancel, listener)
            return dialog
        }

        @JvmStatic
        fun createWithDefaults(context: Context, title: String?, message: String?, cancelable: Boolean,
                               cancelTouchOutside: Boolean, listener: ActionCallback,
                               dismissListener: DialogInterface.OnDismissListener? = null): OptionsDialog {
            // Both labels come from string resources, so both buttons and the divider always
            // appear.
            val sure: String = context.resources.getString(R.string.common_sure)
            val cancel: String = context.resources.getString(R.string.common_cancel)
            return create(context, title, message, sure, cancel, cancelable, cancelTouchOutside, listener, dismissListener)
        }
    }

}

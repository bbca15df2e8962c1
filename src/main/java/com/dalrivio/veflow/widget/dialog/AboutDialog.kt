/*
 * Builds the About dialog. The Builder inflates the layout once and fills in the version text when
 * it is constructed. create() then puts that view in a dialog with a transparent background, 80%
 * of the screen width, vertical centering and the dialog animation. The close view found in the
 * layout goes to the private constructor, which makes it dismiss the dialog.
 */
package com.dalrivio.veflow.widget.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.media.MediaUtils
import com.dalrivio.veflow.R
import com.dalrivio.veflow.cache.MediaHelper

class AboutDialog private constructor(
    context: Context, themeResId: Int, var close: View
) : Dialog(context, themeResId) {

    init {
        close.setOnClickListener { dismiss() }
    }

    class Builder(private val mContext: Context) {
        @SuppressLint("InflateParams")
        private val mView: View = LayoutInflater.from(mContext).inflate(R.layout.flow_dialog_about, null)

        init {
            // "(64Bit)" is added straight after the version name with no space, and only when
            // MediaHelper reports a 64-bit runtime.
            val version = MediaHelper.getAppVersionName(mContext) +
                    if (MediaHelper.is64BitRuntime()) "(64Bit)" else ""
            mView.findViewById<TextView>(R.id.tvVersion).text = version
        }

        fun create(): AboutDialog {
            val close = mView.findViewById<View>(R.id.btnClose)
            val dialog = AboutDialog(mContext, R.style.flow_dialog_style, close)
            dialog.setContentView(mView)
            dialog.window?.apply {
                setBackgroundDrawableResource(android.R.color.transparent)
                // The width is 80% of the screen width, truncated; a 1080 px screen gives 864 px.
                val width = (MediaUtils.getScreenWidth(mContext) * 0.8).toInt()
                setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
                setGravity(Gravity.CENTER_VERTICAL)
                setWindowAnimations(R.style.flow_dialog_anim)
            }
            dialog.setCanceledOnTouchOutside(true)
            dialog.setCancelable(true)

            return dialog
        }
    }
}

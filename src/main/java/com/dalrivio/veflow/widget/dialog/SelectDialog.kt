/*
 * Builds a list dialog anchored to the bottom of the screen, with its rows made in code instead of
 * a layout file. The Builder collects the options, the listener and the cancel flags, and create()
 * turns each option into a full-width TextView whose click reports that option's index. The window
 * spans the screen width, wraps its content height and uses the bottom animation style. A row
 * click never dismisses the dialog itself.
 */
package com.dalrivio.veflow.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dalrivio.veflow.R

/**
 * 底部选项菜单：每个选项一行（图标 + 文字），点击后把选项下标交给 OnClickSelectListener；
 * 关闭对话框由监听者决定。
 */
class SelectDialog private constructor(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    /**
     * A null icon leaves the row with text only.
     */
    class SelectOption(val name: String, val icon: Drawable?)

    class Builder(private val mContext: Context) {
        private var mOptions: List<SelectOption> = emptyList()
        private var mListener: OnClickSelectListener? = null
        private var mCancelable = true
        private var mCanceledOnTouchOutside = true

        /**
         * Only read in create(), so the last list set before create() is the one shown.
         */
        fun setOption(options: List<SelectOption>): Builder {
            mOptions = options
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder {
            mCancelable = cancelable
            return this
        }

        fun setCanceledOnTouchOutside(cancel: Boolean): Builder {
            mCanceledOnTouchOutside = cancel
            return this
        }

        fun setListener(listener: OnClickSelectListener): Builder {
            mListener = listener
            return this
        }

        fun create(): SelectDialog {
            // The constructor is private, so create() is the only way to get this dialog.
            val dialog = SelectDialog(mContext, R.style.flow_dialog_style2)
            val root = LinearLayout(mContext).apply {
                orientation = LinearLayout.VERTICAL
                setBackgroundColor(ContextCompat.getColor(mContext, R.color.flow_main_background))
            }
            val padding = (16 * mContext.resources.displayMetrics.density).toInt()
            mOptions.forEachIndexed { index, option ->
                root.addView(TextView(mContext).apply {
                    text = option.name
                    setTextColor(ContextCompat.getColor(mContext, R.color.text_color))
                    // setCompoundDrawables draws the icon only within bounds already set on the
                    // drawable, unlike the WithIntrinsicBounds variant.
                    setCompoundDrawables(option.icon, null, null, null)
                    compoundDrawablePadding = padding
                    setPadding(padding, padding, padding, padding)
                    // Each row captures its own index, and the builder's listener is read at click
                    // time, so a listener set after create() is still used.
                    setOnClickListener { mListener?.onSelect(index) }
                }, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            dialog.setContentView(root)
            // Window settings are applied after setContentView, and only when the dialog has a
            // window.
            dialog.window?.apply {
                setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                setGravity(Gravity.BOTTOM)
                setWindowAnimations(R.style.flow_dialog_anim_bottom)
            }
            dialog.setCancelable(mCancelable)
            dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside)
            return dialog
        }
    }

    interface OnClickSelectListener {
        fun onSelect(position: Int)
    }
}

/*
 * Builds a modal two-button confirmation dialog whose title, message, button labels, text colors
 * and background drawables are all supplied by the caller. The constructor only stores these
 * values; onCreate inflates the layout, sizes the window to 75% of the screen width, blocks
 * back-press and outside-touch dismissal, then binds the values and click handlers. Each button
 * forwards the dialog to the optional TipListener and then dismisses it, so the buttons are the
 * only way to close it. The companion showDialog builds and shows the dialog in one call.
 */
package com.rensavex.psimage.view

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.Display
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.rensavex.psimage.R

/**
 * Color parameters are color resource IDs that are resolved later through ContextCompat.getColor,
 * and the background parameters are drawable resource IDs, not raw ARGB values.
 */
class CommonTipsDialog(
    context: Context,
    private var title: String = "提示",
    private var content: String,
    private var leftText: String = "取消",
    private var leftTextColor: Int = R.color.black,
    private var leftBtnBgColor: Int = R.drawable.shape_white_left_bottom_solid8,
    private var rightText: String = "确认",
    private var rightTextColor: Int = R.color.black,
    private var rightBtnBgColor: Int = R.drawable.shape_white_right_bottom_solid8,
    private var mListener: TipListener? // Operation callback
) : Dialog(context, R.style.CustomDialog) {

    /**
     * Runs when the dialog is first shown; setContentView must come before initViewAndData, or the
     * findViewById lookups find nothing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_common_tips)
        setWidth()
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        initViewAndData()
    }

    private fun initViewAndData() {
        findViewById<TextView>(R.id.tvTitle).text = title
        findViewById<TextView>(R.id.tvContent).text = content
        findViewById<TextView>(R.id.tvLeftBtn).text = leftText
        findViewById<TextView>(R.id.tvLeftBtn).setTextColor(ContextCompat.getColor(context, leftTextColor))
        findViewById<TextView>(R.id.tvLeftBtn).setBackgroundResource(leftBtnBgColor)

        findViewById<TextView>(R.id.tvRightBtn).text = rightText
        findViewById<TextView>(R.id.tvRightBtn).setTextColor(ContextCompat.getColor(context, rightTextColor))
        findViewById<TextView>(R.id.tvRightBtn).setBackgroundResource(rightBtnBgColor)

        // A null listener still dismisses the dialog; the listener is called before dismiss, so it
        // still sees the dialog open.
        findViewById<TextView>(R.id.tvLeftBtn).setOnClickListener {
            mListener?.doLeftEvent(this)
            dismiss()
        }

        findViewById<TextView>(R.id.tvRightBtn).setOnClickListener {
            mListener?.doRightEvent(this)
            dismiss()
        }
    }

    /**
     * Measures the default display in pixels, for example 1080 wide gives a width of 810.
     */
    private fun setWidth() {
        // Set the dialog width to 75% of the screen width
        val windowsManager: WindowManager? = window?.windowManager
        val display: Display? = windowsManager?.defaultDisplay
        val layoutParams = window?.attributes
        val size = Point()
        display?.getSize(size)
        layoutParams?.width = (size.x * 0.75).toInt()
        window?.attributes = layoutParams
    }

    companion object {
        /**
         * The listener comes before rightBtnBgRes here but after it in the constructor, so callers
         * passing arguments by position must follow this order; named arguments avoid the
         * mismatch.
         */
        fun showDialog(
            context: Context,
            title: String = "提示",
            content: String,
            leftText: String = "取消",
            leftTextColor: Int = R.color.black,
            leftBtnBgRes: Int = R.drawable.shape_white_left_bottom_solid8,
            rightText: String = "确认",
            rightTextColor: Int = R.color.black,
            listener: TipListener?,
            rightBtnBgRes: Int = R.drawable.shape_white_right_bottom_solid8
        ) {
            CommonTipsDialog(
                context, title, content, leftText, leftTextColor,
                leftBtnBgRes, rightText, rightTextColor, rightBtnBgRes, listener
            ).show()
        }
    }

    /**
     * doLeftEvent has an empty default body, so implementers only have to supply doRightEvent.
     */
    interface TipListener {
        fun doLeftEvent(dialog: CommonTipsDialog) {}

        fun doRightEvent(dialog: CommonTipsDialog)
    }
}

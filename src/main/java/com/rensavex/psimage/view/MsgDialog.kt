/*
 * Shows a modal message dialog with a title, a message, an optional negative button and a positive
 * button, and reports the choice through a single callback taking 0 for negative and 1 for
 * positive. All of the setup runs in init, so the views exist as soon as the dialog is
 * constructed. Each button gets its own listener that drops repeat taps arriving within 200 ms,
 * dismisses the dialog and then fires the callback.
 */
package com.rensavex.psimage.view

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.rensavex.psimage.R
import com.rensavex.psimage.util.click.lastClickTime

class MsgDialog(
    context: Context,
    msg: String,
    title: String="提示",
    negative: String = "取消",
    positive: String = "确定",
    showNegative: Boolean=true,
    positiveBg: Int=R.drawable.btn_dialog_positive,
    event: (Int) -> Unit = { println(it) }
) : Dialog(context, R.style.CustomDialog) {
    // Back press and outside touches are disabled, so only the buttons close the dialog.
    init {
        setContentView(R.layout.dialog_msg)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.tvTitle).text = title
        findViewById<TextView>(R.id.tvMsg).text = msg
        // When showNegative is false, the negative button is hidden and gets no listener, so only
        // event(1) can ever fire.
        if(showNegative){
            findViewById<QMUIAlphaTextView>(R.id.tvNegative).text = negative
            findViewById<QMUIAlphaTextView>(R.id.tvNegative)
                .setOnClickListener(NegativeClickListener(findViewById<QMUIAlphaTextView>(R.id.tvNegative), 200, this,event))
        }else{
            findViewById<QMUIAlphaTextView>(R.id.tvNegative).visibility = View.GONE
        }
        findViewById<QMUIAlphaTextView>(R.id.tvPositive).setBackgroundResource(positiveBg)
        findViewById<QMUIAlphaTextView>(R.id.tvPositive).text = positive
        findViewById<QMUIAlphaTextView>(R.id.tvPositive)
            .setOnClickListener(PositiveClickListener(findViewById<QMUIAlphaTextView>(R.id.tvPositive), 200, this,event))
    }

    // Stores the time of the last accepted tap on the target view through the lastClickTime
    // extension property.
    private class NegativeClickListener(
        private val target: View, //事件监听的目标
        private val time: Long, //间隔时间
        private val dialog: MsgDialog,
        private val event: (Int) -> Unit
    ) :
        View.OnClickListener {
        override fun onClick(v: View) {
            // Ignore clicks that come within the interval, except on checkable views
            val currentTime = System.currentTimeMillis()
            // With time 200, a tap at 1000 ms followed by one at 1150 ms gives a gap of 150, which
            // is not over 200, so the second tap is ignored; a Checkable target skips this check.
            if (currentTime - target.lastClickTime > time || target is Checkable) {
                target.lastClickTime = currentTime
                (target as QMUIAlphaTextView).run {
                    // The dialog is dismissed before the callback runs, so the callback always
                    // sees it already closed.
                    dialog.dismiss()
                    event(0)
                }
            }
        }
    }
    private class PositiveClickListener(
        private val target: View, //事件监听的目标
        private val time: Long, //间隔时间
        private val dialog: MsgDialog,
        private val event: (Int) -> Unit
    ) :
        View.OnClickListener {
        override fun onClick(v: View) {
            // Ignore clicks that come within the interval, except on checkable views
            val currentTime = System.currentTimeMillis()
            // The same 200 ms throttle as the negative button, tracked separately on the positive
            // view.
            if (currentTime - target.lastClickTime > time || target is Checkable) {
                target.lastClickTime = currentTime
                (target as QMUIAlphaTextView).run {
                    dialog.dismiss()
                    event(1)
                }
            }
        }
    }
}

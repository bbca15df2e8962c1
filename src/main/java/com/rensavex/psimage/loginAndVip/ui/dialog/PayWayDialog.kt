/*
 * Lets the user pick a payment method from a sheet anchored to the bottom of the screen and
 * reports the choice to the caller as a string. Each option dismisses the dialog first and then
 * passes "wxpay" or "alipay" to event, and no other path in this class calls event.
 */
package com.rensavex.psimage.loginAndVip.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.TextView
import com.rensavex.psimage.R
import com.rensavex.psimage.util.click.getLastClickTime
import com.rensavex.psimage.util.click.setLastClickTime

class PayWayDialog(context: Context, event: (payType: String) -> Unit) :
    Dialog(context, R.style.CustomDialog) {

    init {
        setContentView(R.layout.login_dialog_pay_way)
        // Each click handler ignores repeated clicks within 200 ms
        val wechatPay = findViewById<TextView>(R.id.tv_wechat_pay)
        wechatPay.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - wechatPay.getLastClickTime() > 200L || wechatPay is Checkable) {
                wechatPay.setLastClickTime(currentTimeMillis)
                this.dismiss()
                event("wxpay")
            }
        }
        val aliPay = findViewById<TextView>(R.id.tv_ali_pay)
        aliPay.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - aliPay.getLastClickTime() > 200L || aliPay is Checkable) {
                aliPay.setLastClickTime(currentTimeMillis)
                this.dismiss()
                event("alipay")
            }
        }
        // The window is null-checked; when it is present, it is pinned to the bottom, given the
        // bottom animation style and stretched to full width, with its height wrapping the
        // content.
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.DialogAnimBottom)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}

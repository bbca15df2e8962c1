/*
 * Shows a retention offer and tells the caller which of two choices was made by passing an index
 * to event. Tapping the receive image reports 0 and the leave text reports 1, each after the
 * dialog has been dismissed.
 */
package com.rensavex.psimage.loginAndVip.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import com.rensavex.psimage.R
import com.rensavex.psimage.util.click.getLastClickTime
import com.rensavex.psimage.util.click.setLastClickTime

/**
 * Describe:vip 挽留
 *
 * */
class VipBackCouponDialog(context: Context, event: (pos: Int) -> Unit) :
    Dialog(context, R.style.CustomDialog) {

    init {
        setContentView(R.layout.login_dialog_vip_back_coupon)

        // Each click handler ignores repeated clicks within 200 ms
        val receive = findViewById<ImageView>(R.id.iv_receive)
        receive.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - receive.getLastClickTime() > 200L || receive is Checkable) {
                receive.setLastClickTime(currentTimeMillis)
                this.dismiss()
                event(0)
            }
        }
        val leave = findViewById<TextView>(R.id.tv_leave)
        leave.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - leave.getLastClickTime() > 200L || leave is Checkable) {
                leave.setLastClickTime(currentTimeMillis)
                this.dismiss()
                event(1)
            }
        }
        // Widens the window to the full screen width after the content is set, leaving the height
        // to follow the layout.
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Adds nothing to Dialog.show, so showing this dialog works as it does for any other dialog.
     */
    override fun show() {
        super.show()
    }
}

/*
 * Shows a confirm-or-cancel notice built from login_dialog_buy_know and runs the caller's event
 * only when the user confirms. A text link opens PrivacyActivity, cancel just closes the dialog,
 * and confirm closes it and then calls event. All three clicks use the same throttle pattern,
 * keyed on the click time each view stores for itself through setLastClickTime.
 */
package com.rensavex.psimage.loginAndVip.ui.dialog

import android.app.Dialog
import android.content.Context
import android.widget.Checkable
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.rensavex.psimage.R
import com.rensavex.psimage.activity.PrivacyActivity
import com.rensavex.psimage.util.click.getLastClickTime
import com.rensavex.psimage.util.click.setLastClickTime

/**
 * Describe:购买知情书
 *
 * */
class BuyKnowDialog(context: Context, event: (() -> Unit)) :
    Dialog(context, R.style.CustomDialog) {

    init {
        setContentView(R.layout.login_dialog_buy_know)
        // Each click handler ignores repeated clicks within 200 ms
        val msg2 = findViewById<QMUIAlphaTextView>(R.id.tv_msg2)
        msg2.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // The Checkable test lets a checkable view through on every click, so only the 200 ms
            // gap gates a plain text view; for example, a tap at 1000 ms that follows one at 900
            // ms is dropped.
            if (currentTimeMillis - msg2.getLastClickTime() > 200L || msg2 is Checkable) {
                msg2.setLastClickTime(currentTimeMillis)
                PrivacyActivity.start(this.context, 2)
            }
        }
        val cancel = findViewById<QMUIAlphaTextView>(R.id.qtv_cancel)
        cancel.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - cancel.getLastClickTime() > 200L || cancel is Checkable) {
                cancel.setLastClickTime(currentTimeMillis)
                this.dismiss()
            }
        }
        val sure = findViewById<QMUIAlphaTextView>(R.id.qtv_sure)
        sure.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - sure.getLastClickTime() > 200L || sure is Checkable) {
                sure.setLastClickTime(currentTimeMillis)
                this.dismiss()
                event()
            }
        }
    }
}

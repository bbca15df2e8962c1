/*
 * Extends CardActivity so that saving has to go through the VIP dialog. createIntent puts the
 * image path and an output Rect into extras. onCreate rebinds btnRight so that saving goes through
 * VipDialog's isVip callback.
 */
package com.rensavex.psimage.activity

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.widget.TextView
import com.lannovo.uisdk.ui.card.CardActivity
import com.rensavex.psimage.R
import com.rensavex.psimage.loginAndVip.ui.dialog.VipDialog
import com.alvaza.BaseVirtual

class MyCardActivity: CardActivity() {
    companion object {
        @JvmStatic
        fun createIntent(context: Context, path: String, size: BaseVirtual.Size) = Intent(context, MyCardActivity::class.java).apply {
            putExtra("_edit__edit_image", path)
            // The size becomes a Rect anchored at the origin, e.g. a 1080x1920 size gives Rect(0,
            // 0, 1080, 1920).
            putExtra("_out_size", Rect(0, 0, size.width, size.height))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set after super.onCreate so the button already exists. savePhoto() runs only through the isVip
        // callback.
        findViewById<TextView>(R.id.btnRight).setOnClickListener {
            VipDialog.showVipDialog(this@MyCardActivity, object : VipDialog.Listener {
                override fun isVip() {
                    savePhoto()
                }

            })
        }
    }
}

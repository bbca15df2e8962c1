package com.rensavex.psimage.support

import android.app.Activity
import android.content.Intent
import com.rensavex.psimage.tinet.ui.OnlineServerActivity

/**
 * Opens the online customer service: the chat screen with the service's session page.
 */
object ChatSupportHelper {
    @JvmStatic
    fun openOnlineService(activity: Activity) {
        activity.startActivity(Intent(activity, OnlineServerActivity::class.java))
    }
}

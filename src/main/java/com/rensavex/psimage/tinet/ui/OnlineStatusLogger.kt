/*
 * Singleton status listener that logs the current session's mainUniqueId for every status other
 * than 0 and ignores status 0.
 */
package com.rensavex.psimage.tinet.ui

import com.tinet.oskit.TOSClientKit
import com.tinet.oslib.manager.OnlineMessageManager
import com.tinet.timclientlib.utils.TLogUtils

internal object OnlineStatusLogger : OnlineMessageManager.OnlineStatusListener {
    override fun onStatusChanged(status: Int) {
        if (status != 0) {
            val sessionInfo = TOSClientKit.getCurrentSessionInfo()
            TLogUtils.i("当前会话 mainUniqueId:" + sessionInfo.mainUniqueId)
        }
    }
}

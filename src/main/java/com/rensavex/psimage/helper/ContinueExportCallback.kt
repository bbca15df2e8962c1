package com.rensavex.psimage.helper

import android.content.Context
import com.rensavex.psimage.loginAndVip.ui.dialog.VipDialog
import com.dalrivio.veflow.entry.FlowSdkInit

/**
 * Resumes the flow SDK export once VipDialog reports isVip.
 */
class ContinueExportCallback(private val context: Context) : VipDialog.Listener {
    override fun isVip() {
        FlowSdkInit.onContinueExport(context, false,0)
    }
}

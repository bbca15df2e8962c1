package com.rensavex.psimage.helper

import android.content.Context
import com.rensavex.psimage.loginAndVip.ui.VipDialog
import com.dalrivio.veflow.entry.FlowSdkInit

/**
 * Resumes the flow SDK export once VipDialog reports onVip.
 */
class ContinueExportCallback(private val context: Context) : VipDialog.VipCallback {
    override fun onVip() {
        FlowSdkInit.onContinueExport(context, false,0)
    }
}

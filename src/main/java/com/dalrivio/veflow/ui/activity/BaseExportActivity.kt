/*
 * Starts an export from an ExportConfig. When the SDK's vipFunction flag is set, it stores the
 * config, registers a local receiver for "action_export" and sends an export message. Export then
 * waits for that broadcast to supply the watermark and smallest-side options before calling the
 * subclass's doExport. Otherwise doExport runs at once. The receiver unregisters itself on its
 * first delivery and is also unregistered in onDestroy.
 */
package com.dalrivio.veflow.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dalrivio.veflow.bean.config.ExportConfig
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.helper.FlowCallbackHolder

abstract class BaseExportActivity : BaseFlowActivity() {

    /**
     * Kept so the broadcast callback can apply options to the config passed to the latest
     * startExport call.
     */
    private var exportConfig: ExportConfig? = null

    fun startExport(info: ExportConfig) {
        exportConfig = info
        val vipFunction = FlowSdkInit.flowConfig.vipFunction
        if (vipFunction) {
            // export starts once the "action_export" broadcast delivers the export options
            val filter = IntentFilter("action_export")
            LocalBroadcastManager.getInstance(this)
                .registerReceiver(exportReceiver, filter)
            FlowCallbackHolder.sendExportMessage(this)
        } else {
            doExport(info)
        }
    }

    override fun onDestroy() {
        // Runs whether or not startExport ever registered the receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exportReceiver)
        super.onDestroy()
    }

    abstract fun doExport(info: ExportConfig)

    private val exportReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (TextUtils.equals(intent.action, "action_export")) {
                // Watermark defaults to true when the extra is missing; a min side of 0 or less
                // leaves the config's existing smallestSide in place.
                val watermark = intent.getBooleanExtra("param_export_watermark", true)
                val minSide = intent.getIntExtra("param_export_min_side", 0)
                // Unregistering before doExport means one broadcast drives at most one export per
                // registration.
                LocalBroadcastManager.getInstance(this@BaseExportActivity)
                    .unregisterReceiver(this)
                exportConfig?.let {
                    it.watermark = watermark
                    if (minSide > 0) {
                        it.smallestSide = minSide
                    }
                    doExport(it)
                }
            }
        }
    }
}

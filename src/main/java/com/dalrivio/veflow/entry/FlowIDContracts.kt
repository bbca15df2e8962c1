/*
 * Launches PictureFlowActivity for a Long id and returns the exported media path that the activity
 * sends back.
 */
package com.dalrivio.veflow.entry

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.dalrivio.veflow.ui.activity.PictureFlowActivity

/**
 * 描述：自定义Contracts
 */
class FlowIDContracts : ActivityResultContract<Long, String?>() {

    override fun createIntent(context: Context, input: Long): Intent {
        return PictureFlowActivity.createIntent(context, input)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): String? {
        // Null when the activity finished without an intent or never set the extra.
        return intent?.getStringExtra(EXPORT_PATH)
    }

    companion object {
        /** 导出路径 */
        private const val EXPORT_PATH = "media_path"

        /**
         * Builds the result intent the activity passes to setResult, so that parseResult finds the
         * path under the shared key.
         */
        fun getIntent(path: String?): Intent {
            return Intent().apply {
	            putExtra(EXPORT_PATH, path)
            }
        }
    }
}

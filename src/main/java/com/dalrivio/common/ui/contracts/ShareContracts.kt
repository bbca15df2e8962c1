package com.dalrivio.common.ui.contracts

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.dalrivio.common.bean.config.ShareConfig
import com.dalrivio.common.ui.activity.ShareActivity

/**
 * Opens the share screen on a file; the screen returns nothing.
 */
class ShareContracts : ActivityResultContract<ShareConfig, Unit>() {
    override fun createIntent(context: Context, input: ShareConfig): Intent =
        Intent(context, ShareActivity::class.java).putExtra("config", input)

    override fun parseResult(resultCode: Int, intent: Intent?) = Unit
}

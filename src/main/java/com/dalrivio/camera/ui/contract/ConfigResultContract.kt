package com.dalrivio.camera.ui.contract

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.result.contract.ActivityResultContract

/**
 * The recorder menu's settings button: opens this app's system settings page (camera and
 * microphone access), the same page the recorder sends the user to when a permission is denied.
 * The input (true when the camera records video) is not needed for that page.
 */
class ConfigResultContract : ActivityResultContract<Boolean, Int>() {
    override fun createIntent(context: Context, input: Boolean?): Intent {
        return Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(Uri.fromParts("package", context.packageName, null))
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Int {
        return resultCode
    }
}

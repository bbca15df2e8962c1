/*
 * Activity result contract that starts RecorderActivity with no input and returns the "media_list"
 * path list from the result intent.
 */
package com.dalrivio.camera.entry

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.dalrivio.camera.ui.activity.RecorderActivity

/**
 * 接收拍摄完成的文件路径列表
 */
class CameraContracts : ActivityResultContract<Void?, ArrayList<String>?>() {
    override fun parseResult(resultCode: Int, intent: Intent?): ArrayList<String>? {
        // The result code is ignored; this gives null when the intent or the extra is missing.
        return intent?.getStringArrayListExtra("media_list")
    }

    override fun createIntent(context: Context, input: Void?): Intent {
        return RecorderActivity.createIntent(context)
    }
}

/*
 * Opens the preview screen for one item and returns its updated selection state.
 */
package com.lannovo.album.api

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.lannovo.album.api.bean.PreviewInfo
import com.lannovo.album.uisdk.ui.activity.PreviewActivity

open class PreviewContracts : ActivityResultContract<PreviewInfo, PreviewInfo?>() {

    /**
     * Null on cancel or a missing intent; otherwise it is the PreviewInfo under "preview", as
     * PreviewActivity put it back.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): PreviewInfo? {
        return if (resultCode != Activity.RESULT_OK || intent == null) {
            null
        } else intent.getParcelableExtra("preview")
    }

    /**
     * The PreviewInfo goes into the intent as given, including its current selected flag.
     */
    override fun createIntent(context: Context, input: PreviewInfo): Intent {
        return PreviewActivity.createIntent(context, input)
    }
}

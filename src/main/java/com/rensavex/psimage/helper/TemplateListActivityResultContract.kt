package com.rensavex.psimage.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.rensavex.psimage.activity.TemplateActivity

/**
 * The home screen's template button: opens the template list ([TemplateActivity]). HomeFragment
 * launches it with 1, which the list doesn't read. The result is the data the list returned, if any.
 */
class TemplateListActivityResultContract : ActivityResultContract<Int, String?>() {
    override fun createIntent(context: Context, input: Int): Intent =
        TemplateActivity.buildIntent(context)

    override fun parseResult(resultCode: Int, intent: Intent?): String? =
        if (resultCode == Activity.RESULT_OK) intent?.dataString else null
}

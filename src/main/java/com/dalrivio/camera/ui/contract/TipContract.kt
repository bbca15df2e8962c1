/*
 * Lets a caller start the face tips screen through the Activity Result API with no input, and
 * returns the activity's raw result code as the output.
 */
package com.dalrivio.camera.ui.contract

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.dalrivio.camera.ui.activity.RecorderFaceTipsActivity

class TipContract : ActivityResultContract<Void, Int?>() {
    override fun createIntent(context: Context, input: Void?): Intent {
        return RecorderFaceTipsActivity.newInstance(context);
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Int {
        return resultCode
    }

}

package com.rensavex.psimage.helper

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.lannovo.api.ActivityResultContract.CardContract
import com.lannovo.api.ActivityResultContract.CardInput
import com.rensavex.psimage.activity.MyCardActivity

/**
 * The home screen's ID-photo job: the picked picture opens in the app's ID-photo screen
 * ([MyCardActivity], whose save waits behind the VIP dialog); the result is the saved photo's path.
 */
class MyCardContract : ActivityResultContract<CardInput, String?>() {
    override fun createIntent(context: Context, input: CardInput): Intent =
        MyCardActivity.createIntent(context, input.path, input.size)

    override fun parseResult(resultCode: Int, intent: Intent?): String? =
        CardContract().parseResult(resultCode, intent)
}

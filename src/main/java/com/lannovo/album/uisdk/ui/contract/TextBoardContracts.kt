/*
 * Launches TextBoardActivity with no input, then returns the string stored under the "text_board"
 * extra, ignoring the result code.
 */
package com.lannovo.album.uisdk.ui.contract

import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

import com.lannovo.album.uisdk.ui.activity.TextBoardActivity

class TextBoardContracts : ActivityResultContract<Void?, String?>() {
    override fun createIntent(context: Context, input: Void?): Intent {
        return TextBoardActivity.newIntent(context)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): String? {
        // A null result intent, or one without that extra, yields null.
        return intent?.getStringExtra("text_board")
    }
}

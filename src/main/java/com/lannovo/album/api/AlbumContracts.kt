/*
 * Opens the album screen with no input and returns its chosen entries as a string list. The result
 * is null when the user backs out or no data comes back.
 */
package com.lannovo.album.api

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.lannovo.album.uisdk.ui.activity.AlbumActivity

open class AlbumContracts : ActivityResultContract<Void?, ArrayList<String>?>() {

    /**
     * Null for any result other than RESULT_OK or for a missing intent. Otherwise the "media_list"
     * extra is returned, which is itself null if the screen never set it.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): ArrayList<String>? {
        return if (resultCode != Activity.RESULT_OK || intent == null) {
            null
        } else intent.getStringArrayListExtra("media_list")
    }

    /**
     * The Void input is ignored; the intent comes entirely from AlbumActivity.
     */
    override fun createIntent(context: Context, input: Void?): Intent {
        return AlbumActivity.createIntent(context)
    }
}

/*
 * Sends a list of media slots to replace into the album screen in template mode. The images picked
 * for them come back as PEImageObject values.
 */
package com.lannovo.album.api

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.lannovo.album.uisdk.ui.activity.AlbumActivity
import com.lannovo.bean.template.RReplaceMedia
import com.alvaza.models.PEImageObject

open class AlbumTemplateContract : ActivityResultContract<ArrayList<RReplaceMedia>?, ArrayList<PEImageObject>?>() {

    /**
     * Null on cancel or a missing intent; otherwise it is the parcelable list stored under
     * "_image_list".
     */
    override fun parseResult(resultCode: Int, intent: Intent?): ArrayList<PEImageObject>? {
        return if (resultCode != Activity.RESULT_OK || intent == null) {
            null
        } else intent.getParcelableArrayListExtra("_image_list")
    }

    /**
     * The input list may be null and is passed to AlbumActivity unchanged.
     */
    override fun createIntent(context: Context, input: ArrayList<RReplaceMedia>?): Intent {
        return AlbumActivity.createTemplateIntent(context, input)
    }
}

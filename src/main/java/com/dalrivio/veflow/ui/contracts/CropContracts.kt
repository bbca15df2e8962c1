/*
 * Launches CropActivity with a CropConfig and reads back either an aspect ratio or a clip
 * rectangle. The companion builders create result Intents under the same extra keys that
 * parseResult reads.
 */
package com.dalrivio.veflow.ui.contracts

import android.content.Context
import android.content.Intent
import android.graphics.RectF
import androidx.activity.result.contract.ActivityResultContract
import com.dalrivio.veflow.bean.jump.CropConfig
import com.dalrivio.veflow.ui.activity.CropActivity

class CropContracts : ActivityResultContract<CropConfig, Any?>() {

    companion object {
        @JvmStatic
        fun createClipRectIntent(rectF: RectF): Intent {
            val intent = Intent()
            intent.putExtra("clipRectF", rectF)
            return intent
        }

        @JvmStatic
        fun createAspectIntent(aspectRatio: Float): Intent {
            val intent = Intent()
            intent.putExtra("asp", aspectRatio)
            return intent
        }
    }

    override fun createIntent(context: Context, input: CropConfig): Intent {
        return CropActivity.createIntent(context, input)
    }

    /** Returns the aspect ratio when one was set, otherwise the clip rectangle. */
    override fun parseResult(resultCode: Int, intent: Intent?): Any? {
        // A missing intent or extra gives -1, so only a positive ratio is returned. Otherwise the
        // result is the clipRectF parcel, or null when that extra is absent.
        val asp = intent?.getFloatExtra("asp", -1F) ?: -1F
        return when (asp > 0) {
            true -> asp
            false -> intent?.getParcelableExtra<RectF>("clipRectF")
        }
    }

}

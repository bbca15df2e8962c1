/*
 * Reads a PreviewInfo from the intent, loads its media path into the image view and sets the
 * checkbox from its selected flag. On Done, it writes the checkbox state back into that same info
 * and returns it under the key it arrived with.
 */
package com.lannovo.album.uisdk.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.lannovo.album.R
import com.lannovo.album.api.bean.PreviewInfo
import com.lannovo.image.loadImage

/**
 * Shows one picture of the album large, with a box to choose it; returns the PreviewInfo with its
 * new selected state as "preview".
 */
class PreviewActivity : AppCompatActivity() {

    companion object {
        /**
         * One key serves both the request and the result, so the caller reads back the extra it
         * sent.
         */
        private const val EXTRA_PREVIEW = "preview"

        @JvmStatic
        fun createIntent(context: Context, info: PreviewInfo): Intent =
            Intent(context, PreviewActivity::class.java).putExtra(EXTRA_PREVIEW, info)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.album_activity_preview)
        val info = intent.getParcelableExtra<PreviewInfo>(EXTRA_PREVIEW)
        // Without an info the screen finishes without setting a result, so the caller gets
        // RESULT_CANCELED.
        if (info == null) {
            finish()
            return
        }
        findViewById<ImageView>(R.id.ivPreview).loadImage(info.mediaInfo.path)
        val select = findViewById<CheckBox>(R.id.cbSelect)
        select.isChecked = info.selected
        findViewById<android.view.View>(R.id.btnDone).setOnClickListener {
            // The info changes only here, so leaving with Back returns no result and keeps the old
            // selection.
            info.selected = select.isChecked
            setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_PREVIEW, info))
            finish()
        }
    }
}

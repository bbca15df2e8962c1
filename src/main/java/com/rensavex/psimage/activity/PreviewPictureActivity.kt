package com.rensavex.psimage.activity

import android.content.Context
import android.content.Intent
import com.bumptech.glide.Glide
import com.rensavex.psimage.R
import com.rensavex.psimage.base.BaseActivity
import kotlinx.android.synthetic.main.activity_preview_picture.*

/** Shows one saved picture full screen, to zoom into it. */
class PreviewPictureActivity : BaseActivity() {
    companion object {
        fun show(context: Context, path: String) {
            context.startActivity(Intent(context, PreviewPictureActivity::class.java).putExtra("path", path))
        }
    }

    override fun getLayoutId() = R.layout.activity_preview_picture

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        Glide.with(this).load(intent.getStringExtra("path")).into(photoView)
    }
}

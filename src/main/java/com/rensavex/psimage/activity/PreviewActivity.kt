/*
 * Shows a single image file with a title in the top bar, and copies that file into the app's image
 * folder when the user saves. The path, title and type arrive as Intent extras written by the two
 * companion helpers, which must use the same keys that init reads. Saving copies the file off the
 * main thread. Back on the UI thread it then stores a SaveRecord, posts RecordRefreshEvent and
 * closes the screen.
 */
package com.rensavex.psimage.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rensavex.psimage.App
import com.rensavex.psimage.R
import com.rensavex.psimage.base.BaseActivity
import com.rensavex.psimage.loginAndVip.model.RecordRefreshEvent
import com.rensavex.psimage.loginAndVip.model.SaveRecord
import com.rensavex.psimage.util.FileUtils
import com.rensavex.psimage.util.ImageUtils
import com.rensavex.psimage.util.click.singleClick
import kotlin.concurrent.thread
import org.greenrobot.eventbus.EventBus

class PreviewActivity : BaseActivity() {


    /**
     * Filled from the Intent in init, and stays null when the extra is absent.
     */
    var path: String?=null
    var title: String?=null
    var type: Int=0

    override fun getContentViewId() = R.layout.activity_preview
    override fun init() {
        path=intent.getStringExtra("path")
        title=intent.getStringExtra("title")
        type=intent.getIntExtra("type", 0)
        // The top bar and image are set up only when both path and title are non-empty; otherwise
        // the screen stays blank.
        if(!(path.isNullOrEmpty())&&!(title.isNullOrEmpty())) {
            findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().singleClick {
                finish()
            }
            findViewById<QMUITopBarLayout>(R.id.topBar).setTitle(title)

            Glide.with(this).load(path).into(findViewById<ImageView>(R.id.preview_src))
        }
    }

    /**
     * The View argument is unused. File copying and the media refresh run on a plain background
     * thread, and only once they finish do the record, result and event follow through
     * runOnUiThread.
     */
    fun previewSave(v:View) {
        thread {
            val newPath = App.getContext().imgPath + "/" + ImageUtils.getJpgName()
            FileUtils.copyFile(path, newPath)
            ImageUtils.refreshSystemMedias(mContext, newPath)
            runOnUiThread {
                SaveRecord().apply {
                    this.picPath = newPath
                    this.saveTime = System.currentTimeMillis()
                    // The non-null assertion relies on title having been read from the Intent in
                    // init.
                    this.saveTitle = this@PreviewActivity.title!!
                    this.type = this@PreviewActivity.type
                }.save()
                // It only matters when the screen was started for a result, for example with the
                // Intent from show.
                setResult(RESULT_OK)
                EventBus.getDefault().post(RecordRefreshEvent())
                finish()
            }
        }
    }



    companion object {
        /**
         * Starts the preview directly from any Context, with the same three extras that init
         * reads.
         */
        fun showPreviewActivity(context: Context, path: String, title: String,type: Int) {
            val intent = Intent(context, PreviewActivity::class.java)
            intent.putExtra("path", path)
            intent.putExtra("title", title)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }

        /**
         * Builds the same Intent without starting it, so the launch is left to the caller.
         */
        fun show(context: Context?, path: String, title: String,type: Int): Intent {
            val intent = Intent(context, PreviewActivity::class.java)
            intent.putExtra("path", path)
            intent.putExtra("title", title)
            intent.putExtra("type", type)
            return intent
        }
    }


}

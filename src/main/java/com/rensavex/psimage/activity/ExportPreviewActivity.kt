/*
 * Previews a local image with a watermark and saves it. start passes the file path under the
 * "Path" extra. init composes the image and watermark on a worker thread into mShowBitmap and
 * shows it in the PhotoView. On save, VIP users get the original unwatermarked file copied into
 * the app's save directory, and other users get the watermarked bitmap written to the album. The
 * saved flag decides whether onDestroy shows the reminder that the image stays in drafts.
 */
package com.rensavex.psimage.activity

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.widget.TextView
import android.widget.Toast
import com.github.chrisbanes.photoview.PhotoView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rensavex.psimage.App
import com.rensavex.psimage.R
import com.rensavex.psimage.ViewIds
import com.rensavex.psimage.account.UserManager
import com.rensavex.psimage.base.BaseActivity
import com.rensavex.psimage.loginAndVip.ui.LoginIndexActivity
import com.rensavex.psimage.loginAndVip.ui.VipActivity
import com.rensavex.psimage.util.FileUtils
import com.rensavex.psimage.util.ImageUtils
import org.jetbrains.anko.startActivity
import kotlin.concurrent.thread

class ExportPreviewActivity : BaseActivity() {
    /**
     * Assigned only on the worker thread in init, so it can still be uninitialized when the save
     * button is pressed.
     */
    private lateinit var mShowBitmap: Bitmap
    companion object {
        /**
         * The extra key must match the one read in init.
         */
        fun start(context: Context,path: String) {
            context.startActivity<ExportPreviewActivity>("Path" to path)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_export_preview
    override fun useImmersiveStatusBar() = true
    /**
     * Becomes true only after a save finishes on the UI thread; until then closing the screen
     * shows the unsaved reminder.
     */
    private var saved = false

    override fun onDestroy() {
        if (!saved){
            Toast.makeText(this,"图片未保存，可在草稿箱找到并继续编辑",Toast.LENGTH_SHORT).show()
        }
        super.onDestroy()
    }

    @SuppressLint("SetTextI18n")
    override fun init() {
        findViewById<QMUITopBarLayout>(ViewIds.topbar).setTitle("预览").setTextColor(Color.BLACK)
        findViewById<QMUITopBarLayout>(ViewIds.topbar).addLeftBackImageButton().apply {
            setColorFilter(Color.BLACK)
            setOnClickListener {
               finish()
            }
        }
        val Path = intent.getStringExtra("Path")
        // Returning here also skips binding the VIP and save buttons, so they do nothing when no
        // path was passed.
        if (Path.isNullOrEmpty())return
        // Posting to the view delays the load until the view is attached, and the thread keeps
        // bitmap decoding off the UI thread.
        findViewById<PhotoView>(ViewIds.photo_view).post {
            thread {
                val bitmap = ImageUtils.loadLocalImage(Path)
                val watermark = ImageUtils.loadAssetBitmap("watermark.png")
                mShowBitmap = ImageUtils.addWatermark(bitmap,watermark)
                // The PhotoView must be updated on the UI thread, so the finished bitmap is handed
                // back here.
                runOnUiThread {
                    findViewById<PhotoView>(ViewIds.photo_view).setImageBitmap(mShowBitmap)

                }
            }
        }
        findViewById<TextView>(ViewIds.tv_vip).text = "开通${getString(R.string.app_name)}会员 即刻下载高清无水印图"
        //去开通
        findViewById<QMUIAlphaImageButton>(ViewIds.btn_open_vip).setOnClickListener {
            // Logged-out users go to login first; logged-in non-VIP users go to the VIP page, and
            // VIP users only get a toast.
            if (UserManager.getInstance().isLoggedIn()){
                if (UserManager.getInstance().isVip()){
                   Toast.makeText(this@ExportPreviewActivity,"您已是会员",Toast.LENGTH_SHORT).show()
                }else{
                    startActivity<VipActivity>()
                }
            }else{
                LoginIndexActivity.start(this@ExportPreviewActivity,true)
            }
        }
        //保存
        findViewById<QMUIAlphaImageButton>(ViewIds.btn_save).setOnClickListener {
            // A VIP can save before the preview is ready because the copy uses the file path, but
            // a non-VIP needs the composed watermarked bitmap.
            if (!UserManager.getInstance().isVip() && !::mShowBitmap.isInitialized) return@setOnClickListener
            // The non-cancelable loader blocks further taps until the worker thread finishes.
            showLoadingNotCancelable()
            thread {
                if (UserManager.getInstance().isVip()){
                    val app = App.getContext()
                    val exportDir = app.getSaveDir()
                    val lastIndexOf = Path.lastIndexOf("/")
                    // The substring starts at the last slash, so it keeps the file name with its
                    // leading slash, e.g. "/a/b/img.png" gives "/img.png".
                    val substring = Path.substring(lastIndexOf)
                    FileUtils.copyFile(Path,   "${exportDir}/${substring}")
                }else{
                    ImageUtils.saveToAlbum(context,mShowBitmap)
                }
                runOnUiThread {
                    dismissLoading()
                    // Set before finish so that onDestroy skips the unsaved reminder.
                    saved = true
                    Toast.makeText(this@ExportPreviewActivity,"保存成功~",Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
        }
    }
}

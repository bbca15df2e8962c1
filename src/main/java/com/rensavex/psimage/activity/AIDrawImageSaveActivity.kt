/*
 * Shows an AI-generated image and copies it into the app's image folder when the user saves it.
 * The activity opens in one of two ways. With a serialized result model, it displays that model's
 * local file directly. With a remote path and a task id, Glide downloads the bitmap, writes it as
 * a JPG into the AI cache and links it to the stored record for that task. The field mModel
 * carries that local path to both back handling and saving, which treat a missing path as nothing
 * to save. Saving asks for storage permission, copies the file off the main thread, stores a
 * SaveRecord, posts a refresh event and finishes.
 */
package com.rensavex.psimage.activity

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.zendarel.media.picker.utils.permission.MyPermissionsUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rensavex.psimage.App
import com.rensavex.psimage.R
import com.rensavex.psimage.baidu.BaiduAIApi
import com.rensavex.psimage.base.BaseActivity
import com.rensavex.psimage.entity.AIDrawResultModel
import com.rensavex.psimage.entity.event.EventBusBean
import com.rensavex.psimage.loginAndVip.model.RecordRefreshEvent
import com.rensavex.psimage.loginAndVip.model.SaveRecord
import com.rensavex.psimage.util.FileUtils
import com.rensavex.psimage.util.ImageUtils
import com.rensavex.psimage.util.click.getLastClickTime
import com.rensavex.psimage.util.click.setLastClickTime
import com.rensavex.psimage.view.CommonTipsDialog

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.litepal.LitePal

class AIDrawImageSaveActivity : BaseActivity() {

    companion object {
        /**
         * init reads these values under the same "path" and "taskId" keys; a null context starts
         * nothing.
         */
        fun show(context: Context?, path: String, taskId: String) {
            context?.startActivity<AIDrawImageSaveActivity>("path" to path, "taskId" to taskId)
        }

        /**
         * init checks this "model" extra first and uses it only if it deserializes to an
         * AIDrawResultModel.
         */
        fun show(context: Context?, model: AIDrawResultModel) {
            context?.startActivity<AIDrawImageSaveActivity>("model" to model)
        }
    }

    private var mPath: String? = null
    /**
     * Stays null until loading succeeds, so back exits at once and save reports failure.
     */
    private var mModel: AIDrawResultModel? = null
    /**
     * Shown in the top bar and copied into each SaveRecord as its saveTitle.
     */
    var title = "AI作图"
    /**
     * Stays empty when opened with a model; otherwise it is the LitePal query key.
     */
    private var taskId = ""

    override fun getContentViewId(): Int = R.layout.activity_ai_draw_image_save

    override fun init() {
        val backButton = findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton()
        // Ignore repeated taps within 200 ms
        backButton.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // With a last tap at 900 ms, a tap at 1000 ms is dropped (100 ≤ 200) and one at 1150
            // ms runs (250 > 200); a Checkable view skips the check.
            if (currentTimeMillis - backButton.getLastClickTime() > 200L || backButton is Checkable) {
                backButton.setLastClickTime(currentTimeMillis)
                doOnBackPressed()
            }
        }
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle(title)

        val model = intent.getSerializableExtra("model")
        // Any extra that is null or of another type falls through to the path-and-taskId branch.
        if (model == null || model !is AIDrawResultModel) {
            mPath = intent.getStringExtra("path")
            taskId = intent.getStringExtra("taskId") ?: ""
            if(TextUtils.isEmpty(mPath)){
                showErrorTip("图片加载失败:02")
            } else {
                showLoading("正在加载...")
                Glide.with(mContext).asBitmap().load(mPath)
                    .into(object : SimpleTarget<Bitmap?>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap?>?
                        ) {
                            // The returned path becomes imageLocalPath, so later back and save
                            // steps work on this cached JPG rather than the remote source.
                            val saveFile = ImageUtils.saveBitmapJPG(
                                resource,
                                App.context.getAICachePath(),
                                "AI_${ImageUtils.getJpgName()}"
                            )
                            findViewById<ImageView>(R.id.ivAiImage).setImageBitmap(resource)
                            // Reuses the stored row for this taskId if one exists, otherwise a
                            // fresh model that is never written here.
                            val aiModel =
                                LitePal.where("taskId = ?", taskId).findFirst(AIDrawResultModel::class.java) ?: AIDrawResultModel()
                            aiModel.imageLocalPath = saveFile
                            // Only task ids known to BaiduAIApi update the row by id and post the
                            // event; otherwise the new path lives only in memory.
                            if (BaiduAIApi.isHasTaskId(taskId)) {
                                aiModel.update(aiModel.id.toLong())
                                EventBus.getDefault().post(EventBusBean(10000))
                            }
                            // Assigned before the loading view is hidden, so the image is ready to
                            // save once the screen is usable.
                            mModel = aiModel
                            hideLoading()
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            hideLoading()
                            showErrorTip("图片加载失败")
                        }
                    })
            }
        } else {
            mModel = model
            if(TextUtils.isEmpty(mModel?.imageLocalPath)){
                showErrorTip("图片加载失败:01")
            } else {
                // This branch shows no loading view and keeps no copy; Glide loads the file
                // straight into the view.
                Glide.with(mContext).asBitmap().load(mModel?.imageLocalPath).into(findViewById<ImageView>(R.id.ivAiImage))
            }
        }
        setListener()
    }


    override fun doOnBackPressed() {
        val srcPic = mModel?.imageLocalPath

        if (TextUtils.isEmpty(srcPic)){
            super.doOnBackPressed()
            return
        }
        // The copy is matched by file name alone, e.g. a source ending in AI_x.jpg is looked for
        // as imgPath/AI_x.jpg.
        val name = FileUtils.getFileName(srcPic)
        val desFile = App.context.imgPath + "/" + name
        if (File(desFile).exists()) {
            super.doOnBackPressed()
        } else {
            // The right button only closes the dialog and keeps the user here; the left one
            // leaves.
            CommonTipsDialog.showDialog(mContext,"提示", "该图片未保存，确认退出？\n（图片生成后仅会保留24小时）",
                "狠心退出", 0, 0, "继续保存",
                R.color.colorPrimary,
                object : CommonTipsDialog.TipListener {
                    override fun doRightEvent(dialog: CommonTipsDialog) {
                        dialog.dismiss()
                    }

                    override fun doLeftEvent(dialog: CommonTipsDialog) {
                        super.doLeftEvent(dialog)
                        // Calls finish directly rather than super.doOnBackPressed, so the base
                        // back handling is skipped.
                        this@AIDrawImageSaveActivity.finish()
                    }
                }
            )
        }
    }

    private fun setListener() {
        val saveView = findViewById<TextView>(R.id.tvSave)
        // Ignore repeated taps within 200 ms
        saveView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - saveView.getLastClickTime() > 200L || saveView is Checkable) {
                saveView.setLastClickTime(currentTimeMillis)
                // saveImage runs only once the permission is granted; a refusal just falls back to
                // the default handler.
                MyPermissionsUtils.requestPermissionsTurn(
                    this@AIDrawImageSaveActivity, "用于保存图片至本地",
                    object : MyPermissionsUtils.HavePermissionListener {

                        override fun havePermission() {
                            saveImage()
                        }

                        override fun noPermission() {
                            super.noPermission()
                        }
                    }, Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }
        }
    }

    override fun saveImage() {
        val srcPic = mModel?.imageLocalPath
        if (TextUtils.isEmpty(srcPic)){
            showErrorTip("保存失败")
            return
        }
        showLoading("正在保存...")
        // File checks and copying run on IO; Toasts, the database record and finishing switch back
        // to Main.
        lifecycleScope.launch(Dispatchers.IO) {
            val name = FileUtils.getFileName(srcPic)

            val desFile = App.context.imgPath + "/" + name
            // If a copy already exists, the activity finishes with a toast but writes no new
            // record.
            if (File(desFile).exists()) {
                //已经存在
                withContext(Dispatchers.Main) {
                    Toast.makeText(
                        this@AIDrawImageSaveActivity,
                        "${name}已保存至相册",
                        Toast.LENGTH_SHORT
                    ).show()
                    finish()
                }
                return@launch
            }
            // The media refresh after the copy lets the system gallery index the new file.
            FileUtils.copyFile(srcPic, desFile)
            ImageUtils.refreshSystemMedia(mContext, desFile)
            withContext(Dispatchers.Main) {
                // The record is written only after the copy and media refresh have finished.
                val record = SaveRecord().apply {
                    picPath = desFile
                    saveTime = System.currentTimeMillis()
                    saveTitle = title
                    type = 101
                }
                record.save()
                hideLoading()
                // Lets subscribers to RecordRefreshEvent reload their save history before this
                // screen closes.
                EventBus.getDefault().post(RecordRefreshEvent())
                Toast.makeText(this@AIDrawImageSaveActivity, "已保存至相册", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }
}

/*
 * Base screen for tools that send an image to BaiduApi and show the returned image in a preview.
 * onCreate builds one shared callback. On success it saves the reply as a PNG and calls doSuccess
 * with that path; on failure it shows the message. doSuccess opens PreviewActivity through
 * finishText. When that screen returns RESULT_OK, this screen passes RESULT_OK back and closes, so
 * a chain of these screens closes together. Subclasses must set alToolModel before any success
 * arrives.
 */
package com.rensavex.psimage.activity.al

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.rensavex.psimage.App
import com.rensavex.psimage.activity.PreviewActivity
import com.rensavex.psimage.baidu.BaiduApiCallback
import com.rensavex.psimage.baidu.entity.BaiduApiModel
import com.rensavex.psimage.base.BaseActivity
import com.rensavex.psimage.entity.AlToolModel
import com.rensavex.psimage.util.ImageUtils
import kotlin.concurrent.thread

/**
 * 功能：百度 Ai 的处理界面
 */
abstract class AlBaiduActivity : BaseActivity() {

    protected lateinit var mBaiduApiCallback: BaiduApiCallback<BaiduApiModel>
    protected lateinit var alToolModel: AlToolModel
    protected var finishText: ActivityResultLauncher<Intent>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mBaiduApiCallback = object : BaiduApiCallback<BaiduApiModel> {
            override fun onSuccess(t: BaiduApiModel) {
                // Decoding and writing the file run on a worker thread, and only the UI steps are
                // posted back to the main thread.
                thread {
                    // TextUtils.isEmpty is true for both null and "", so a reply without image
                    // falls back to decoding result.
                    val path = ImageUtils.saveBitmapPNG(
                        if (TextUtils.isEmpty(t.image)) ImageUtils.toBitmap(
                            t.result
                        ) else ImageUtils.toBitmap(t.image), App.context.cacheTempPath
                    )
                    runOnUiThread {
                        hideLoading()
                        doSuccess(path)
                    }
                }
            }

            override fun onFail(msg: String) {
                // Posted with runOnUiThread so the UI calls are valid whichever thread reports the
                // failure.
                runOnUiThread {
                    hideLoading()
                    showErrorTip(msg)
                }
            }
        }

        // Registered in onCreate because activity-result launchers must be registered before the
        // activity is started.
        finishText =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == RESULT_OK) {
                    setResult(RESULT_OK)
                    finish()
                }
            }
    }

    /**
     * Open so subclasses can replace it. It reads alToolModel, so a subclass that never assigned
     * it would throw here.
     */
    open fun doSuccess(resultPath: String) {
        finishText!!.launch(PreviewActivity.show(this, resultPath, alToolModel.title, alToolModel.alType))
    }

}

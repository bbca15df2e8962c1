/*
 * Screen where the user marks areas of an image to be repaired. show only builds the Intent, so
 * the caller launches it and receives its result. init reads the path and the tool model, adds a
 * guarded back button and the title, and loads the image through Glide into repair_view as a
 * Bitmap. alProcessClick sends the marked areas and the path to BaiduApi.inpainting. The inherited
 * callback then saves the reply and opens the preview.
 */
package com.rensavex.psimage.activity.al

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.Checkable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.rensavex.psimage.R
import com.rensavex.psimage.baidu.BaiduApi
import com.rensavex.psimage.entity.AlToolModel
import com.rensavex.psimage.util.click.lastClickTime
import kotlinx.android.synthetic.main.activity_al_repair.*

/**
 * 功能：Al 修复处理界面
 */
class AlRepairActivity : AlBaiduActivity() {

    companion object {
        fun show(context: Context?, path: String, alToolModel: AlToolModel): Intent {
            return Intent(context, AlRepairActivity::class.java).apply {
                putExtra("path", path)
                putExtra("alToolModel", alToolModel)
            }
        }
    }

    // Path of the image to repair, taken from the "path" extra in init.
    var path:String ?= null

    override fun init() {
        path = intent.getStringExtra("path")
        alToolModel = intent.getParcelableExtra("alToolModel")!!

        // With an empty or missing path the method stops early, so no back button, title or image
        // is set up.
        if (TextUtils.isEmpty(path) || alToolModel == null){
            return
        }
        val view = topBar.addLeftBackImageButton()
        // 防止快速重复点击返回
        view.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Same 200 ms guard against repeated back taps as the process screen.
            if (currentTimeMillis - view.lastClickTime > 200L || view is Checkable) {
                view.lastClickTime = currentTimeMillis
                finish()
            }
        }

        topBar.setTitle(alToolModel.title)

        Glide
            .with(mContext)
            .asBitmap()
            .load(path)
            .into(object : CustomTarget<Bitmap>(){
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    val bitmap = Bitmap.createBitmap(resource)
                    repair_view.setBitmap(bitmap)
                }

                // The view keeps the bitmap it was given, so nothing is released here.
                override fun onLoadCleared(placeholder: Drawable?) {

                }

            })
    }

    fun alProcessClick(view: View) {
        val list = repair_view.getRectangle()
        // A null or empty list means no area was marked, and no request is sent.
        if (list == null || list.isEmpty()){
            showErrorTip("请将您想要修复的位置圈出来进行修复")
            return
        }
        // The indicator stays visible until the shared callback hides it on success or failure.
        showLoadingC(alToolModel.title)
        BaiduApi.inpainting(path,list,mBaiduApiCallback)
    }


    override fun getContentViewId(): Int = R.layout.activity_al_repair

    override fun isStatusTextBlack(): Boolean = true



}

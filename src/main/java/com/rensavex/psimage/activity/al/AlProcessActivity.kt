/*
 * Screen where the user picks one album image and runs the tool named by alToolModel.title on it.
 * show starts it with the model under the "tools" extra. init reads that extra, adds the title and
 * a back button, and shows the seek bar only for the denoise title. It also registers the album
 * contract, which stores the picked path. alProcessClick sends the add and change buttons through
 * a permission request before the album opens. The make button calls nextMaking, which either
 * calls one BaiduApi method with the shared callback or opens AlRepairActivity.
 */
package com.rensavex.psimage.activity.al

import android.Manifest
import android.content.Context
import android.view.View
import android.widget.Checkable
import androidx.activity.result.ActivityResultLauncher
import com.bumptech.glide.Glide
import com.zendarel.media.picker.utils.permission.MyPermissionsUtils
import com.lannovo.album.api.AlbumContracts
import com.rensavex.psimage.R
import com.rensavex.psimage.baidu.BaiduApi
import com.rensavex.psimage.entity.AlToolModel
import com.rensavex.psimage.util.click.NoFastClickUtils
import com.rensavex.psimage.util.click.lastClickTime
import com.alvaza.utils.UriUtils
import kotlinx.android.synthetic.main.activity_al_process.*
import org.jetbrains.anko.internals.AnkoInternals

/**
 * 功能：Al 处理界面
 */
class AlProcessActivity : AlBaiduActivity() {

    companion object {
        fun show(context: Context?, tools: AlToolModel) {
            if (context == null) return
            AnkoInternals.internalStartActivity(context, AlProcessActivity::class.java, arrayOf("tools" to tools))
        }
    }

    /**
     * Album picker launcher; it is launched only from the permission callback.
     */
    private var mAlbumEditFuncContract: ActivityResultLauncher<Void?>? = null
    /**
     * Absolute path of the chosen image. Empty means nothing has been picked yet, and nextMaking
     * refuses to continue.
     */
    private var path: String = ""

    override fun init() {
        alToolModel = intent.getParcelableExtra(
            "tools"
        )!!
        if (alToolModel == null) finish()
        topBars.setTitle(alToolModel.title)

        val view = topBars.addLeftBackImageButton()
        // 防止快速重复点击返回
        view.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Back taps within 200 ms of the last accepted one are ignored. For example, a tap
            // accepted at 1000 ms makes a tap at 1150 ms do nothing, while a tap at 1250 ms
            // finishes. A Checkable view skips this check.
            if (currentTimeMillis - view.lastClickTime > 200L || view is Checkable) {
                view.lastClickTime = currentTimeMillis
                finish()
            }
        }

        // 图片去噪时显示进度条
        if (alToolModel.title == "图片去噪") ll_seek_bar.visibility = View.VISIBLE

        mAlbumEditFuncContract = registerForActivityResult<Void?, ArrayList<String>>(
            AlbumContracts()
        ) { list ->
            if (list.isNotEmpty()) {
                process_add.visibility = View.GONE
                process_change_pic.visibility = View.VISIBLE
                process_replace.visibility = View.VISIBLE
                Glide.with(mContext).load(list[0]).into(process_replace)
                path = UriUtils.getAbsolutePath(this@AlProcessActivity, list[0])!!
            }
        }
    }

    fun alProcessClick(v: View) {
        if (NoFastClickUtils.isFastClick()) return
        // Views are compared against this layout's own views, and any other view does nothing.
        if (v == process_change_pic) {
            checkPermission() // 从相册选图片
        } else if (v == process_add) {
            checkPermission()
        } else if (v == process_make) {
            nextMaking()
        }
    }

    // 权限判断
    private fun checkPermission() {
        MyPermissionsUtils.requestPermissionsTurn(
            this,
            "用于加载选择本地图片和拍摄照片，进行编辑保存操作",
            object : MyPermissionsUtils.HavePermissionListener {
                override fun havePermission() {
                    // The album opens only after the permission helper reports that the
                    // permissions are granted.
                    mAlbumEditFuncContract!!.launch(null)
                }
            },
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
    }

    // 下一步制作
    private fun nextMaking() {
        if (path.isEmpty()) {
            showNormalTip("请选择本地图片")
            return
        }
        // The loading indicator is shown before the branch is chosen. The network branches rely on
        // the shared callback to hide it.
        showLoading(alToolModel.title)
        when (alToolModel.title) {
            "图片修复" -> {
                hideLoading()
                // Launched through finishText, so when the repair screen returns RESULT_OK this
                // screen also closes with RESULT_OK.
                finishText!!.launch(AlRepairActivity.show(this, path, alToolModel))
            }
            "动漫头像" -> {// 动漫头像
                BaiduApi.selfieAnime(path, mBaiduApiCallback)
            }
            "老照片修复" -> {// 老照片修复
                BaiduApi.colourize(path, mBaiduApiCallback)
            }
            "图片色彩增强" -> {// 图片色彩增强
                BaiduApi.colorEnhance(path, mBaiduApiCallback)
            }
            "清晰度增强" -> {// 清晰度增强
                BaiduApi.imageDefinitionEnhance(path, mBaiduApiCallback)
            }
            "图片去噪" -> {
                // The current seek bar position is sent with the image; the bar is visible only
                // for this title.
                BaiduApi.denoise(
                    path,seek_bar.progress,
                    mBaiduApiCallback
                )
            }
            else -> {

            }
        }

    }


    override fun getContentViewId(): Int = R.layout.activity_al_process

    override fun isStatusTextBlack(): Boolean = true

}

/*
 * Shows the saved works, images and GIFs found under App's imgPath, in a three-column grid, opens
 * a preview on tap, and deletes the checked ones after a confirmation dialog. File removal runs on
 * a background thread, while every adapter change and the empty-view update are posted back to the
 * UI thread. When deletion finishes, a RefreshWorksEvent is posted on EventBus so other
 * subscribers can reload.
 */
package com.rensavex.psimage.activity

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.zendarel.media.picker.model.MediaMimeType
import com.zendarel.media.picker.model.MediaModel
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.rensavex.psimage.App
import com.rensavex.psimage.R
import com.rensavex.psimage.adapter.WorksAdapter
import com.rensavex.psimage.base.BaseActivity
import com.rensavex.psimage.entity.RefreshWorksEvent
import com.zendarel.media.picker.utils.deleteMedia
import com.zendarel.media.picker.utils.loadMedia
import kotlinx.android.synthetic.main.activity_works.*
import kotlin.concurrent.thread

class WorksActivity : BaseActivity() {

    private lateinit var worksAdapter: WorksAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_works
    }

    override fun init() {
        topBar.setTitle("作品集")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.addRightImageButton(R.mipmap.ic_works_delete, R.id.top_bar_right_image)
            .setOnClickListener {
                // An empty selection only shows a tip. Otherwise the dialog message includes the
                // selected count, so three checked works give a count of 3.
                if (worksAdapter.checkedModels.isEmpty()) showBarTip(topBar, "未选择作品") else {
                    QMUIDialog.MessageDialogBuilder(this)
                        .apply {
                            setMessage("确定删除${worksAdapter.checkedModels.size}个作品？")
                            addAction("取消", CancelDialogListener)
                            // The dialog is dismissed before deletion starts, so the loading
                            // indicator is not left behind it.
                            addAction("确定") { dialog, _ ->
                                dialog.dismiss()
                                deleteSelectedWorks()
                            }
                        }.show()
                }
            }
        initStatusLayout(flContent)
        worksAdapter = WorksAdapter()
        worksAdapter.setModelClickListener(object : WorksAdapter.ModelClickListener {
            override fun onModelClick(model: MediaModel) {
                PreviewPictureActivity.show(this@WorksActivity, model.path)
            }
        })
        recycler_works.layoutManager = GridLayoutManager(this, 3)
        (recycler_works.itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        recycler_works.adapter = worksAdapter
        // Each load result replaces the adapter contents wholesale and shows the empty view only
        // when nothing was found.
        loadMedia(MediaMimeType.IMAGE_DEFAULT_AND_GIF, imgPath = App.getContext().imgPath) {
            worksAdapter.replaceData(it)
            if (it.isNotEmpty()) emptyView.hide() else emptyView.show(
                "暂无作品",
                null
            )
        }
    }

    private fun deleteSelectedWorks() {
        showLoading("正在删除")
        // File deletion runs off the main thread, and each removal from the adapter is posted to
        // the UI thread because views may only be changed there.
        thread {
            worksAdapter.checkedModels.forEach {
                this@WorksActivity.deleteMedia(it.path)
                runOnUiThread { worksAdapter.removeModel(it) }
            }
            // Posted after every per-item removal, so the UI thread runs it last and itemCount
            // already reflects them. For example, ten works with four deleted leave 6 and hide the
            // empty view.
            runOnUiThread {
                dismissLoading()
                showDeleteTip(topBar, "删除完成")
                if (worksAdapter.itemCount > 0) emptyView.hide() else emptyView.show(
                    "暂无作品",
                    null
                )
                org.greenrobot.eventbus.EventBus.getDefault().post(RefreshWorksEvent())
            }
        }
    }

    /**
     * Used for the cancel action: it only closes the dialog and leaves the selection untouched.
     */
    private object CancelDialogListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }
    }
}

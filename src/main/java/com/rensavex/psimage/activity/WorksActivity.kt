package com.rensavex.psimage.activity

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.zendarel.media.picker.model.MediaMimeType
import com.zendarel.media.picker.model.MediaModel
import com.qmuiteam.qmui.widget.dialog.b
import com.qmuiteam.qmui.widget.dialog.c
import com.rensavex.psimage.App
import com.rensavex.psimage.R
import com.rensavex.psimage.adapter.WorksAdapter
import com.rensavex.psimage.base.BaseActivity
import com.rensavex.psimage.entity.RefreshWorksEvent
import f.b.a.a.h.b
import f.b.a.a.h.g
import kotlinx.android.synthetic.main.activity_works.*
import kotlin.concurrent.thread

class WorksActivity : BaseActivity() {

    private lateinit var worksAdapter: WorksAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_works
    }

    override fun init() {
        topBar.v("作品集")
        topBar.f().setOnClickListener { finish() }
        topBar.t(R.mipmap.ic_works_delete, R.id.top_bar_right_image)
            .setOnClickListener {
                // Deletion is offered only when something is checked, and the prompt shows how
                // many will go.
                if (worksAdapter.checkedModels.isEmpty()) showBarTip(topBar, "未选择作品") else {
                    b.d_2(this)
                        .apply {
                            C("确定删除${worksAdapter.checkedModels.size}个作品？")
                            c("取消", CancelDialogListener)
                            c("确定") { dialog, _ ->
                                dialog.dismiss()
                                deleteSelectedWorks()
                            }
                        }.w()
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
        imagePickerHost.g(MediaMimeType.IMAGE_DEFAULT_AND_GIF, imgPath = App.getContext().imgPath) {
            worksAdapter.replaceData(it)
            // The empty view is hidden only when works exist; the same check is repeated after
            // deletion.
            if (it.isNotEmpty()) emptyView.hide() else emptyView.r(
                "暂无作品",
                null
            )
        }
    }

    private fun deleteSelectedWorks() {
        showLoading("正在删除")
        // File work runs off the UI thread; every adapter change is posted back to it.
        thread {
            worksAdapter.checkedModels.forEach {
                this@WorksActivity.b(it.path)
                // Each model leaves the list right after the call for its path, not in one batch
                // at the end.
                runOnUiThread { worksAdapter.removeModel(it) }
            }
            // Posted after every per-item removal, so it runs after them and itemCount already
            // reflects the deletions.
            runOnUiThread {
                dismissLoading()
                showDeleteTip(topBar, "删除完成")
                if (worksAdapter.itemCount > 0) emptyView.hide() else emptyView.r(
                    "暂无作品",
                    null
                )
                // The refresh event is created only after all deletions have been handled.
                org.greenrobot.eventbus.c.c().l(RefreshWorksEvent())
            }
        }
    }

    private object CancelDialogListener : c.b {
        override fun a(dialog: b, index: Int) {
            dialog.dismiss()
        }
    }
}

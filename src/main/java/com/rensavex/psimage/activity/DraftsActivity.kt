/*
 * Lists saved drafts in a three-column grid and lets the user open one for editing or delete a
 * selection of them. The top bar switches between two modes. In normal mode a trash icon enters
 * picker mode. Picker mode has Done, Delete and Select-all buttons, and the adapter reports
 * selection changes back through the ItemSelectListener callbacks. Drafts are loaded only after
 * the SDK has been initialized and configured, and the view model's LiveData fills the adapter.
 */
package com.rensavex.psimage.activity

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Checkable
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.lannovo.api.ActivityResultContract.EditDraftResultContract
import com.lannovo.api.IVirtualImageInfo
import com.lannovo.api.SdkEntry
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.rensavex.psimage.App
import com.rensavex.psimage.R
import com.rensavex.psimage.adapter.DraftsAdapter
import com.rensavex.psimage.base.BaseActivity
import com.rensavex.psimage.config.PeConfigProvider
import com.rensavex.psimage.entity.LocalDraftViewModel
import com.rensavex.psimage.util.SdkInitHelper
import com.rensavex.psimage.util.click.lastClickTime
import com.alvaza.utils.UriUtils
import kotlinx.coroutines.launch

/**
 * Ignores clicks that follow the previous one within [time] milliseconds (checkable views always pass).
 */
private inline fun <T : View> T.singleClick(time: Long = 200, crossinline block: (T) -> Unit) {
    // lastClickTime is a shared top-level value, so the throttle spans every view using this
    // helper. With time 200, a click at 1000 passes, one at 1150 is dropped (150 is not over 200),
    // and one at 1250 passes. Dropped clicks do not move the timestamp.
    setOnClickListener {
        val currentTimeMillis = System.currentTimeMillis()
        // A Checkable view always passes and also resets the shared timestamp.
        if (currentTimeMillis - lastClickTime > time || this is Checkable) {
            lastClickTime = currentTimeMillis
            block(this)
        }
    }
}

/**
 * Acts as the adapter's listener, so the adapter calls onItemClicked for a tap and
 * onSelectionChanged when the selection changes.
 */
@Suppress("UNUSED_PARAMETER")
class DraftsActivity : BaseActivity(), DraftsAdapter.ItemSelectListener {
    /**
     * Supplies the UI and export configurations handed to the SDK in preLoadSo.
     */
    private val mConfiguration = PeConfigProvider()
    private lateinit var mDraftsModel: LocalDraftViewModel
    /**
     * Registered in init and launched by onItemClicked with the tapped draft.
     */
    private lateinit var mDraftActivityResult: ActivityResultLauncher<IVirtualImageInfo>

    internal lateinit var mAdapter: DraftsAdapter
    /**
     * Set each time showDeleteOpBtn builds the select-all button; showDeleteBtn removes the view
     * but does not clear this reference.
     */
    internal var mAllPickerBtn: Button? = null

    override fun getContentViewId(): Int {
        return R.layout.activity_draft
    }


    override fun init() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle("草稿箱")

        // The left back button closes the screen.
        topBar.addLeftImageButton(R.mipmap.icon_back, R.id.top_bar_left_image).apply {
            singleClick {
                finish()
            }
        }

        mAdapter = DraftsAdapter(this).apply {
            setEmptyView(getEmptyView())
        }
        // supportsChangeAnimations is switched off so item changes such as selection toggles
        // redraw in place without the change cross-fade. The cast assumes the list's animator is a
        // SimpleItemAnimator.
        findViewById<RecyclerView>(R.id.recycler_drafts).layoutManager = GridLayoutManager(mContext, 3)
        (findViewById<RecyclerView>(R.id.recycler_drafts).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
                false
        findViewById<RecyclerView>(R.id.recycler_drafts).adapter = mAdapter

        // The screen starts in normal mode with the trash icon.
        showDeleteBtn()

        // The view model is scoped to this activity and created with the application context.
        @Suppress("DEPRECATION")
        mDraftsModel = ViewModelProvider(this,
                ViewModelProvider.AndroidViewModelFactory(App.getContext())).get(LocalDraftViewModel::class.java)
        mDraftsModel.liveData.observe(this) {
            // A null list is ignored, so the adapter keeps its current items.
            if (it != null) {
                mAdapter.setList(it)
            }
        }

        // The toast appears only when the returned path is non-empty and UriUtils can resolve it
        // to an absolute path.
        mDraftActivityResult =
                registerForActivityResult(EditDraftResultContract()) { path ->
                    if (!path.isNullOrEmpty() && UriUtils.getAbsolutePath(this, path).isNullOrEmpty().not()) {
                        Toast.makeText(this, "图片已保存", Toast.LENGTH_SHORT).show()
                    }
                }

        // Loading waits until preLoadSo has initialized and configured the SDK.
        preLoadSo {
            mDraftsModel.load()
        }

    }

    /**
     * Leaves picker mode and replaces the right-hand buttons with the trash icon. When the adapter
     * is empty, tapping it shows a tip instead of entering picker mode.
     */
    internal fun showDeleteBtn() {
        mAdapter.setPickerMode(false)
        findViewById<QMUITopBarLayout>(R.id.topBar).removeAllRightViews()
        findViewById<QMUITopBarLayout>(R.id.topBar)
                .addRightImageButton(R.mipmap.ic_drafts_delete, R.id.top_bar_right_image).apply {
                    singleClick {
                        if (mAdapter.getTotalCount() > 0) {
                            showDeleteOpBtn()
                        } else {
                            showNormalTip("您暂时还未创建作品哦")
                        }
                    }
                }
    }

    /**
     * Enters picker mode, clears the right side and adds Done, Delete and Select-all. Done returns
     * to normal mode, and Delete asks for confirmation only when something is selected.
     */
    internal fun showDeleteOpBtn() {
        mAdapter.setPickerMode(true)
        findViewById<QMUITopBarLayout>(R.id.topBar).removeAllRightViews()
        findViewById<QMUITopBarLayout>(R.id.topBar)
                .addRightTextButton("完成", R.id.top_bar_right_text2).apply {
                    textSize = 12f
                    setTextColor(Color.WHITE)
                    singleClick {
                        showDeleteBtn()
                    }
                }
        findViewById<QMUITopBarLayout>(R.id.topBar)
                .addRightTextButton("删除", R.id.top_bar_right_text1).apply {
                    textSize = 12f
                    setTextColor(Color.RED)
                    singleClick {
                        if (mAdapter.getSelectedCount() > 0) {
                            QMUIDialog.MessageDialogBuilder(mContext)
                                    .setMessage("确定要删除选中草稿吗？")
                                    .addAction("取消") { dialog, _ ->
                                        dialog.dismiss()
                                    }
                                    .addAction("确定") { dialog, _ ->
                                        dialog.dismiss()

                                        // Runs in lifecycleScope, so it stops if the activity is
                                        // destroyed. Each selected draft is deleted through the
                                        // SDK and then removed from the adapter, and the selection
                                        // is cleared afterwards.
                                        lifecycleScope.launch {
                                            mAdapter.getSelectedItems().forEach {
                                                SdkEntry.deleteDraft(mContext, it)
                                                mAdapter.remove(it)
                                            }
                                            mAdapter.clearSelection(false)
                                            // Once nothing is left to select, the screen falls
                                            // back to normal mode.
                                            if (mAdapter.getTotalCount() == 0) {
                                                showDeleteBtn()
                                            }
                                        }

                                    }.show()
                        } else {
                            showNormalTip("您未选中任何草稿")
                        }
                    }
                }

        findViewById<QMUITopBarLayout>(R.id.topBar)
                .addRightTextButton("全选", R.id.top_bar_right_text).apply {
                    textSize = 12f
                    // This reference lets onSelectionChanged relabel the button later.
                    mAllPickerBtn = this
                    mAllPickerBtn?.setTextColor(Color.parseColor("#F29D38"))
                    singleClick {
                        // The label follows toggleSelectAll's result: true gives "取消全选" and false
                        // gives "全选".
                        mAllPickerBtn?.apply {
                            text =
                                    if (mAdapter.toggleSelectAll()) {
                                        "取消全选"
                                    } else {
                                        "全选"
                                    }
                        }
                    }
                }
    }

    override fun onItemClicked(position: Int) {
        // The edit result comes back to the callback registered in init.
        mDraftActivityResult.launch(mAdapter.getItem(position))
    }

    override fun onSelectionChanged(isAllPicker: Boolean) {
        // Keeps the select-all label in step when single taps select or clear every item.
        mAllPickerBtn?.text = if (isAllPicker) "取消全选" else "全选"
    }

    private fun preLoadSo(event: () -> Unit) {
        // The SDK configuration is applied before event runs, so load always sees a configured
        // SDK.
        SdkInitHelper(App.getContext()).runWhenInitialized {
            SdkEntry.getSdkService().initConfiguration(
                    mConfiguration.createUiConfig(), mConfiguration.createExportConfig())
            event.invoke()
        }
    }

    /**
     * A full-size image, scaled to fit inside without enlarging, that the adapter shows when the
     * list is empty.
     */
    private fun getEmptyView(): View {
        return ImageView(mContext).apply {
            layoutParams =
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setImageResource(com.rensavex.psimage.R.mipmap.ic_drafts_empty)
            scaleType = ImageView.ScaleType.CENTER_INSIDE

        }
    }

}

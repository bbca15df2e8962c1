/*
 * Shows saved drafts in a three-column grid, lets the user select and delete them, and opens a
 * tapped draft for editing. initView ties the view model's LiveData to the adapter, lazyLoad
 * creates that adapter and the top bar, and onUserVisible starts the SDK and then asks the view
 * model to load, so new lists reach the grid through the observer. The top bar switches between a
 * normal mode and an edit mode, and the adapter's picker mode switches with it. The result of an
 * edit comes back through the launcher registered in onAttach.
 */
package com.rensavex.psimage.fragment

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.lannovo.api.ActivityResultContract.EditDraftResultContract
import com.lannovo.api.IVirtualImageInfo
import com.lannovo.api.SdkEntry
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.rensavex.psimage.App
import com.rensavex.psimage.R
import com.rensavex.psimage.activity.ExportPreviewActivity
import com.rensavex.psimage.activity.MainActivity
import com.rensavex.psimage.account.UserManager
import com.rensavex.psimage.adapter.DraftsAdapter
import com.rensavex.psimage.base.BaseFragment
import com.rensavex.psimage.config.PeConfigProvider
import com.rensavex.psimage.entity.LocalDraftViewModel
import com.rensavex.psimage.util.SdkInitHelper
import com.alvaza.utils.UriUtils
import kotlinx.android.synthetic.main.fragment_drafts.*
import kotlinx.coroutines.launch

/**
 * 作品草稿箱列表
 */
class DraftsFragment : BaseFragment(), DraftsAdapter.ItemSelectListener {
    private val config = PeConfigProvider()
    private lateinit var adapter: DraftsAdapter
    private lateinit var draftsModel: LocalDraftViewModel
    /**
     * Registered in onAttach, early enough for the result API, and launched from onItemClicked
     * with the chosen draft.
     */
    private lateinit var draftActivityResult: ActivityResultLauncher<IVirtualImageInfo>
    override fun getLayoutId(): Int = R.layout.fragment_drafts
    override fun onDestroyView() {
        super.onDestroyView()
    }
    /**
     * Kept so that both its own click handler and onSelectionChanged can change its label.
     */
    private var selectAllBtn: Button? = null

    private fun createEmptyView(): View = ImageView(mContext).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setImageResource(R.mipmap.ic_drafts_empty)
        scaleType = ImageView.ScaleType.CENTER_INSIDE
    }

    /**
     * Applies the album, UI and export configuration inside the readiness callback, so onReady
     * runs only after the SDK is set up.
     */
    private fun initSdkThen(onReady: () -> Unit) {
        SdkInitHelper(App.getContext()).runWhenInitialized {
            // 应用相册配置
            com.lannovo.album.api.AlbumSdk.setConfig(config.createAlbumConfig())
            SdkEntry.getSdkService().initConfiguration(config.createUiConfig(), config.createExportConfig())
            onReady()
        }
    }

    override fun initView() {
        // Scoped to this fragment and built with the application context; the observer below calls
        // adapter, which lazyLoad assigns.
        draftsModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(App.getContext()))[LocalDraftViewModel::class.java]
        draftsModel.liveData.observe(this) { list ->
            if (list != null) adapter.setList(list)
        }
    }

    override fun lazyLoad() {
        top_bar.setTitle("草稿箱")
        top_bar.addLeftImageButton(R.mipmap.ic_mine, R.id.top_bar_left_image).setOnClickListener {
            if (mActivity is MainActivity) (mActivity as MainActivity).openDrawer()
        }
        adapter = DraftsAdapter(this)
        adapter.setEmptyView(createEmptyView())
        recycler_drafts.layoutManager = GridLayoutManager(mContext, 3)
        // Turning off change animations stops cells from crossfading each time their selection
        // state is redrawn.
        recycler_drafts.itemAnimator!!.let {
            (it as SimpleItemAnimator).supportsChangeAnimations = false
        }
        recycler_drafts.adapter = adapter
        showNormalTopBar()
    }

    override fun onUserVisible() {
        // 在 SDK 初始化完成后加载草稿
        initSdkThen {
            draftsModel.load()
        }
    }

    private fun showNormalTopBar() {
        adapter.setPickerMode(false)
        top_bar.removeAllRightViews()
        top_bar.addRightImageButton(R.mipmap.ic_drafts_delete, R.id.top_bar_right_image).setOnClickListener {
            // Edit mode opens only when there is at least one draft; with zero drafts a tip is
            // shown instead.
            if (adapter.getTotalCount() > 0) showEditTopBar() else showFailTip(top_bar, "您暂时还未创建作品哦")
        }
    }

    private fun showEditTopBar() {
        // Every call clears the right-hand views and rebuilds all three buttons, so the mode
        // switch never leaves duplicate buttons.
        adapter.setPickerMode(true)
        top_bar.removeAllRightViews()
        top_bar.addRightTextButton("完成", R.id.top_bar_right_text2).apply {
            textSize = 12f
            setTextColor(Color.WHITE)
        }.setOnClickListener {
            showNormalTopBar()
        }
        top_bar.addRightTextButton("删除", R.id.top_bar_right_text1).apply {
            textSize = 12f
            setTextColor(Color.RED)
        }.setOnClickListener {
            if (adapter.getSelectedCount() <= 0) {
                showFailTip(top_bar, "您未选中任何草稿")
            } else {
                QMUIDialog.MessageDialogBuilder(mContext).apply {
                    setMessage("确定要删除选中草稿吗？")
                    addAction("取消") { dialog, _ -> dialog.dismiss() }
                    addAction("确定") { dialog, _ ->
                        dialog.dismiss()
                        // Each selected draft is deleted through the SDK and then removed from the
                        // adapter, and the selection is cleared afterwards. For example, deleting
                        // all 3 of 3 drafts leaves a count of 0, so the bar goes back to normal
                        // mode.
                        lifecycleScope.launch {
                            val selects = adapter.getSelectedItems()
                            selects.forEach {
                                SdkEntry.deleteDraft(mContext, it)
                                adapter.remove(it)
                            }
                            adapter.clearSelection(false)
                            if (adapter.getTotalCount() == 0) {
                                showNormalTopBar()
                            }
                        }
                    }
                }.show()
            }
        }
        // Always starts as 全选, because a rebuilt edit bar has no carried-over select-all state.
        selectAllBtn = top_bar.addRightTextButton("全选", R.id.top_bar_right_text)?.apply {
            textSize = 12f
            setTextColor(Color.parseColor("#F29D38"))
        }
        selectAllBtn?.setOnClickListener {
            // The label follows the boolean that toggleSelectAll returns: true shows the cancel
            // text, false shows the select text.
            selectAllBtn?.setText(if (adapter.toggleSelectAll()) "取消全选" else "全选")
        }
    }

    /**
     * The adapter calls this when single picks change, so the label stays correct after manual
     * selection.
     */
    override fun onSelectionChanged(isAllPicker: Boolean) {
        selectAllBtn?.setText(if (isAllPicker) "取消全选" else "全选")
    }

    override fun onItemClicked(position: Int) {
        draftActivityResult.launch(adapter.getItem(position))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        draftActivityResult = registerForActivityResult(EditDraftResultContract()) {
            // Only a non-empty result that resolves to a non-empty absolute path is acted on. VIP
            // users get a saved toast, and everyone else is sent to the export preview with that
            // path.
            if (it != null && it.isNotEmpty()) {
                val path = UriUtils.getAbsolutePath(context, it)
                if (path != null && path.isNotEmpty()) {
                    val userManager = UserManager.getInstance()
                    if (userManager.isVip()) {
                        Toast.makeText(requireActivity(), "图片已保存", Toast.LENGTH_SHORT).show()
                    } else {
                        ExportPreviewActivity.start(context, path)
                    }

                }
            }
        }
    }
}

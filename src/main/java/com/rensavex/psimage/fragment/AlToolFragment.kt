/*
 * Shows tool tiles in a two-column grid, where each item's spanSize sets how many columns it fills
 * and only itemType 1 tiles get 16dp side insets. Tapping a tile passes a fast-click guard and a
 * per-position usage check, then asks for storage and camera permission before opening
 * AlProcessActivity with that item. When usage is refused it opens the privilege page instead.
 * Icons inside tiles open the VIP page, the AI drawing screen, or the host activity's drawer.
 */
package com.rensavex.psimage.fragment

import android.Manifest
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zendarel.media.picker.utils.permission.MyPermissionsUtils
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.rensavex.psimage.R
import com.rensavex.psimage.activity.AIDrawActivity
import com.rensavex.psimage.activity.MainActivity
import com.rensavex.psimage.activity.al.AlProcessActivity
import com.rensavex.psimage.adapter.AlToolAdapter
import com.rensavex.psimage.base.BaseFragment
import com.rensavex.psimage.loginAndVip.ui.VipActivity
import com.rensavex.psimage.loginAndVip.ui.VipPrivilegeActivity
import com.rensavex.psimage.util.FuncSwitchUtils
import com.rensavex.psimage.util.click.NoFastClickUtils

class AlToolFragment : BaseFragment() {

    private lateinit var mAdapter: AlToolAdapter
    private val mSpanCount = 2

    override fun getLayoutId() = R.layout.fragment_home

    override fun initKotlinWidget() {
        mAdapter = AlToolAdapter()
        // With mSpanCount 2, an item whose spanSize is 2 takes a full row and one whose spanSize
        // is 1 takes half.
        mAdapter.setGridSpanSizeLookup { _, _, position ->
            mAdapter.getItem(position).spanSize
        }
        // view!! needs the fragment view to exist, so this must run after the view is created.
        view!!.findViewById<RecyclerView>(R.id.recycler_home).layoutManager = GridLayoutManager(mContext, mSpanCount)
        view!!.findViewById<RecyclerView>(R.id.recycler_home).addItemDecoration(getItemDecoration())
        view!!.findViewById<RecyclerView>(R.id.recycler_home).adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, view, position ->
            checkPermission(position, mAdapter.getItem(position).privilegeIndex)
        }
        // Only views registered here reach the child click listener below.
        mAdapter.addChildClickViewIds(R.id.iv_al_Vip, R.id.iv_al_mine, R.id.iv_al_al,R.id.iv_al_next,R.id.iv_al_banner)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_al_Vip -> {
                    VipActivity.show(mContext)
                }
                R.id.iv_al_al -> {
                    VipActivity.show(mContext)
                }
                R.id.iv_al_next, R.id.iv_al_banner -> {
                    AIDrawActivity.show(mContext)
                }
                // Does nothing if the host is not MainActivity.
                R.id.iv_al_mine -> {
                    (activity as? MainActivity)?.openDrawer()
                }
            }
        }

    }

    private fun checkPermission(pos: Int,privilegeIndex:Int) {
        if (NoFastClickUtils.isFastClick())
            return
        // Keys are per grid position, for example position 3 gives EditalBanner3, so counts follow
        // the slot rather than the item.
        val key: String = "EditalBanner" + pos
        if (FuncSwitchUtils.canUse(key)) {
            // The use is counted before the permission result, so a denied request still consumes
            // one.
            FuncSwitchUtils.addUseCount(key)
            MyPermissionsUtils.requestPermissionsTurn(
                this,
                "用于加载选择本地图片和拍摄照片，进行编辑保存操作",
                object : MyPermissionsUtils.HavePermissionListener {
                    override fun noPermission() {
                        super.noPermission()
                    }

                    override fun havePermission() {
                        AlProcessActivity.show(mContext, mAdapter.getItem(pos))
                    }
                },
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        } else {
            // Reached when canUse refuses the key, and passes the tile's privilegeIndex.
            VipPrivilegeActivity.show(mContext,privilegeIndex,false,true)
        }
    }

    private fun getItemDecoration(): RecyclerView.ItemDecoration {
        return object : RecyclerView.ItemDecoration() {
            /**
             * Converted once per decoration instance instead of on every layout pass.
             */
            val dp16 = QMUIDisplayHelper.dp2px(mContext, 16)
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val position = parent.getChildAdapterPosition(view)
                val item = mAdapter.getItem(position)
                if (item.itemType == 1) {
                    outRect.left = dp16
                    outRect.right = dp16
                }
            }
        }
    }
}

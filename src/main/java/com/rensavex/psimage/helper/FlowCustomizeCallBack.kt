/*
 * Plugs into the flow SDK's customization hooks: album picking comes from AlbumSdk, music picking
 * is not offered, and export is gated behind VipDialog with a ContinueExportCallback as its
 * listener.
 */
package com.rensavex.psimage.helper

import android.content.Context
import androidx.activity.result.contract.ActivityResultContract
import com.rensavex.psimage.loginAndVip.ui.dialog.VipDialog
import com.dalrivio.veflow.entry.FlowSdkCustomizeCallBack

/**
 *
 * 视频编辑sdk 自定义接口。
 */
class FlowCustomizeCallBack :
    FlowSdkCustomizeCallBack {

    override fun onActionAlbum(): ActivityResultContract<Void?, java.util.ArrayList<String>?> {
        return com.lannovo.album.api.AlbumSdk.getAlbumContracts()
    }

    /**
     * Null means no music contract is handed to the SDK.
     */
    override fun onActionMusic(): ActivityResultContract<Void, java.util.ArrayList<String>?>? {
        return null
    }

    /**
     * Export is not resumed here directly. ContinueExportCallback resumes it when VipDialog calls
     * isVip.
     */
    override fun onExport(context: Context) {
        VipDialog.showVipDialog(context, ContinueExportCallback(context))
    }
}

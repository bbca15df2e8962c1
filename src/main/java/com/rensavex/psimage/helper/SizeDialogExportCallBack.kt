/*
 * Handles the template SDK's export and picker hooks. onExport asks for a minimum side length in a
 * SizeDialog and resumes SdkEntry's export with it, while the picker methods return album and
 * template contracts from AlbumSdk and PETemplateSdkInit.
 */
package com.rensavex.psimage.helper

import android.content.Context
import androidx.activity.result.contract.ActivityResultContract
import com.lannovo.api.PETemplateSdkInit
import com.lannovo.api.SdkEntry
import com.lannovo.api.callback.IExportCallBack
import com.lannovo.bean.template.RReplaceMedia
import com.rensavex.psimage.view.SizeDialog
import com.alvaza.models.PEImageObject

class SizeDialogExportCallBack : IExportCallBack {

    /**
     * Kept in a field so the listener, built before the dialog exists, can dismiss it; each
     * onExport replaces it.
     */
    private var dialog : SizeDialog? = null

    override fun onExport(context: Context?, type: Int) {
        // With a null context no dialog is shown, so export is never resumed.
        context?.let {
            dialog = SizeDialog.Builder(it)
                .setListener(object : SizeDialog.OnClickSizeListener {
                    override fun onMinSide(minSide: Int) {
                        dialog?.dismiss()
                        // The dialog is dismissed before export resumes with the chosen minSide;
                        // onCancel only dismisses, leaving export unresumed.
                        SdkEntry.onContinueExport(it, false,minSide)
                    }

                    override fun onCancel() {
                        dialog?.dismiss()
                    }
                })
                .create()

            dialog?.show()
        }
    }

    override fun onActionAlbum(): ActivityResultContract<Void?, java.util.ArrayList<String>?> {
        return com.lannovo.album.api.AlbumSdk.getAlbumContracts()
    }

    override fun onActionTemplateAlbum(): ActivityResultContract<java.util.ArrayList<RReplaceMedia>?, java.util.ArrayList<PEImageObject>?>? {
        return com.lannovo.album.api.AlbumSdk.getAlbumTemplateContract() // 选模版替换的类型
    }

    override fun onActionMakeTemplate(): ActivityResultContract<Void, Boolean?> {
        val contract: ActivityResultContract<Void, Boolean?> =
            PETemplateSdkInit.getContract()
        return contract
    }
}

/*
 * Supplies the camera screen's contracts: the album action gets a new AlbumContracts instance on
 * each call.
 */
package com.rensavex.psimage.helper

import androidx.activity.result.contract.ActivityResultContract

import com.lannovo.album.api.AlbumContracts
import com.dalrivio.camera.entry.ContractProvider

import java.util.ArrayList

/**
 * 相机界面的回调
 */
class CameraCustomizeCallBack : ContractProvider {
    // 相册
    override fun onActionAlbum(): ActivityResultContract<Void?, ArrayList<String>?>? {
        return AlbumContracts()
    }

    override fun onActionMusic(): ActivityResultContract<Void?, ArrayList<String>?>? {
        // No contract is supplied for the music action.
        return null
    }
}

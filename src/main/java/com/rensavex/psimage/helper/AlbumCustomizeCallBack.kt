/*
 * Answers the album SDK's camera request by writing a camera config from Configuration into
 * CameraManager's shared config, then returning CameraManager's contract, whose result is a list
 * of strings.
 */
package com.rensavex.psimage.helper

import androidx.activity.result.contract.ActivityResultContract

import com.lannovo.album.api.AlbumSdkCustomizeCallBack
import com.rensavex.psimage.config.Configuration
import com.dalrivio.camera.entry.CameraManager

import java.util.ArrayList

class AlbumCustomizeCallBack : AlbumSdkCustomizeCallBack {

    private var mConfiguration = Configuration()
    /**
     * 打开相机
     */
    override fun onActionCamera(): ActivityResultContract<Void, ArrayList<String>> {
        // The shared config is reassigned on every request, before the contract is created.
        CameraManager.config = mConfiguration.initCameraConfig()
        return CameraManager.createContracts()
    }
}

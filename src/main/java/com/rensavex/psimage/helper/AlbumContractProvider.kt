/*
 * Bridges the album API to the camera entry: each createContract call stores a fresh camera config
 * on CameraManager, then returns its contracts.
 */
package com.rensavex.psimage.helper

import androidx.activity.result.contract.ActivityResultContract
import com.rensavex.psimage.config.PeConfigProvider

class AlbumContractProvider : com.lannovo.album.api.AlbumContractProvider {
    private val config = PeConfigProvider()
    override fun createContract(): ActivityResultContract<Void?, java.util.ArrayList<String>?> {
        com.dalrivio.camera.entry.CameraManager.config = config.createCameraConfig()
        return com.dalrivio.camera.entry.CameraManager.createContracts()
    }
}

/*
 * Answers the camera entry's picker requests: music gets null, so no contract is offered, and
 * album gets a new AlbumContracts on every call.
 */
package com.rensavex.psimage.helper

import androidx.activity.result.contract.ActivityResultContract
import com.lannovo.album.api.AlbumContracts

class CameraEntryCallbacks : com.dalrivio.camera.entry.ContractProvider {
    override fun onActionMusic(): ActivityResultContract<Void?, ArrayList<String>?>? {
        return null
    }

    override fun onActionAlbum(): ActivityResultContract<Void?, java.util.ArrayList<String>?>? {
        return AlbumContracts()
    }
}

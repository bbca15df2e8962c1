package com.lannovo.album.uisdk.helper

import androidx.activity.result.contract.ActivityResultContract
import com.lannovo.album.api.AlbumContractProvider

/**
 * Keeps the host's AlbumContractProvider (given to AlbumSdk.init): the album's camera tile opens
 * the contract it makes, which returns the paths of what was shot.
 */
object CallbackHelper {
    private var provider: AlbumContractProvider? = null

    fun setContractProvider(provider: AlbumContractProvider?) {
        this.provider = provider
    }

    /** Null when the host gave no provider: the album has no camera then. */
    fun getCameraContract(): ActivityResultContract<Void?, ArrayList<String>?>? = provider?.createContract()
}

package com.lannovo.album.api

import androidx.activity.result.contract.ActivityResultContract

/**
 * What the host gives the album: the contract of its camera, which returns the shot paths.
 */
interface AlbumSdkCustomizeCallBack {
    fun onActionCamera(): ActivityResultContract<Void, ArrayList<String>>
}

package com.lannovo.album.api

/**
 * The album's settings entry under its other name: hands the config to AlbumSdk.
 */
object AlbumSdkInit {
    @JvmStatic
    fun setAlbumConfig(config: AlbumConfig) {
        AlbumSdk.setConfig(config)
    }
}

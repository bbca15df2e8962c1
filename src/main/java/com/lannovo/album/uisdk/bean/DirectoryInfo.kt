package com.lannovo.album.uisdk.bean

import com.alvaza.base.gallery.IImage

/**
 * A media-store folder: its bucket id ("0" for all media), name, item count as text and the cover.
 */
data class DirectoryInfo(val id: String, val name: String, val size: String, val image: IImage?)

package com.rensavex.psimage.util

import com.zendarel.media.picker.model.MediaPickerParameter

/** Builds the media picker's parameters for the screens that pick pictures. */
object MediaPickerHelper {
    @JvmStatic
    fun builder(): MediaPickerParameter = MediaPickerParameter()

    @JvmStatic
    fun pictureParameter(): MediaPickerParameter = MediaPickerParameter()
}

package com.rensavex.psimage.entity

/** Answer of api/bsCloudFile/getCloudFileType: code 200 with the suggested description words. */
class AiDescWordModel {
    var code: Int = 0
    var msg: String? = null
    var data: List<AiDescWordDataModel>? = null
}

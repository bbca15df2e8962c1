package com.rensavex.psimage.entity

/** Answer of featureUse/getUserCount, useCount and useCountBack: code 200 with the user's AI drawing counts. */
class AIDrawUseCountModel {
    var code: Int = 0
    var msg: String? = null
    var `object`: CountModel = CountModel()
}

package com.rensavex.psimage.entity

/** The answer of api/switch/getSwitchValueByParam. */
class SwitchSetModel {
    var code = 0
    var data: SwitchSetData? = null
}

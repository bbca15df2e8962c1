/*
 * Wraps code and msg around a PolicyInfoObjModel; toString includes all three, nesting the obj's
 * own text.
 */
package com.rensavex.psimage.loginAndVip.model

class PolicyInfoModel {
    var code = 0
    var msg = ""
    var obj = PolicyInfoObjModel()

    override fun toString(): String {
        return "PolicyInfoModel(code=$code, msg='$msg', obj=$obj)"
    }
}

/*
 * Holds an id and a pageUrl; toString shows pageUrl but omits id.
 */
package com.rensavex.psimage.loginAndVip.model

class PolicyInfoObjModel {
    var id : Int = 0
    var pageUrl = ""

    override fun toString(): String {
        return "PolicyInfoObjModel(pageUrl='$pageUrl')"
    }
}

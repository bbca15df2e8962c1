/*
 * Mutable code, msg, desc and obj fields, defaulting to zero or empty.
 */
package com.rensavex.psimage.loginAndVip.model

class CodeLoginModel {
    var code = 0
    var msg = ""
    var desc = ""
    var obj = ""
}

/*
 * Holds msg, token, mobile and an isPrefetchResult flag that defaults to false.
 */
package com.rensavex.psimage.loginAndVip.model

class MobileLoginModel {
    var msg = ""
    var token = ""
    var mobile = ""
    var isPrefetchResult = false
}

/*
 * Wraps code and msg around a MobileLoginCheckDataModel created at construction.
 */
package com.rensavex.psimage.loginAndVip.model

class MobileLoginCheckModel {
    var code = 0
    var msg = ""
    var data = MobileLoginCheckDataModel()
}

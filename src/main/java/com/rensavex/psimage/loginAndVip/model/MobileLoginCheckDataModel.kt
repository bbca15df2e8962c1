/*
 * Holds phone and resultCode strings, both empty until set.
 */
package com.rensavex.psimage.loginAndVip.model

class MobileLoginCheckDataModel {
    var phone = ""
    var resultCode = ""
}

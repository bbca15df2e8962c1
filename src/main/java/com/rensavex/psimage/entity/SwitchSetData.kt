/*
 * Holds two feature flags, both off by default.
 */
package com.rensavex.psimage.entity

class SwitchSetData {
    var if_need_vip = false
    var ps_ai = false
}

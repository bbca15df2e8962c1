/*
 * Keeps the skin name under the "appSkinName" key, reading and writing PreferenceStore directly
 * each time.
 */
package com.dalrivio.common.helper

import app.media.PreferenceStore

object SkinSettings {
    var skinName: String
        get() = PreferenceStore.getString("appSkinName")
        set(name) {
            PreferenceStore.putValue("appSkinName",name)
        }
}

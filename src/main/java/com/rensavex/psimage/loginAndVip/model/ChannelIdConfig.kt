/*
 * Maps the build's channel string resource to a numeric channel id; getValue returns null when the
 * string matches none of the nine keys.
 */
package com.rensavex.psimage.loginAndVip.model

import com.rensavex.psimage.App
import com.rensavex.psimage.R

object ChannelIdConfig {
    private val values = hashMapOf(
        "huawei" to 8,
        "vivo" to 9,
        "xiaomi" to 11,
        "oppo" to 12,
        "tecent" to 13,
        "wandoujia" to 14,
        "three" to 15,
        "baidu" to 16,
        "meizu" to 17
    )

    @JvmStatic
    fun getValue(): Int ? {
        return values[App.getContext().getString(R.string.channel)]
    }
}

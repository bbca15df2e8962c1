package com.dalrivio.veflow.bean.info

/**@Description 菜单数据
 */
data class MenuInfo<T>(
        val name: String, var value: T, var show: Boolean = true,
        var enabled: Boolean = true
)

/*
 * Groups a particle area flag with speed, size, density and tone menus, each a MenuInfo of String.
 */
package com.dalrivio.veflow.bean.config

import com.dalrivio.veflow.bean.info.MenuInfo

data class ParticleMenuConfig(
    val area: Boolean = false,
    val speed: MenuInfo<String>,
    val size: MenuInfo<String>,
    val density: MenuInfo<String>,
    val tone: MenuInfo<String>
)

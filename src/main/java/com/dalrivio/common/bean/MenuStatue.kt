package com.dalrivio.common.bean

/**
 * Which tone adjustment the tone panel is working on; reset is none.
 */
enum class MenuStatue {
    reset,
    brightness,
    contrast,
    saturation,
    sharpen,
    temperature,
    vignette,
    tint,
    highlight,
    shadow,
    graininess,
    lightSensation,
    fade,
    exposure
}

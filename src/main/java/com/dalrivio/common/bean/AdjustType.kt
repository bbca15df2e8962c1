package com.dalrivio.common.bean

/**
 * Which tone adjustment the adjust panel's slider is working on; reset is none.
 * (The same list as MenuStatue, which the tone helpers name.)
 */
enum class AdjustType {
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

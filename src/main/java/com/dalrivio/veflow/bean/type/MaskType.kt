/*
 * Mask shapes; NONE comes first, so ordinal 0 means no mask.
 */
package com.dalrivio.veflow.bean.type

/**
 * 蒙版形状
 */
enum class MaskType {
    NONE, LINE, MIRROR, ROUND, RECTANGLE, STAR, LOVE, QUADRILATERAL
}

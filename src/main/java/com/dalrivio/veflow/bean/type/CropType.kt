/*
 * Three modes; CropConfig parcels them by name, so renaming one breaks parceled values.
 */
package com.dalrivio.veflow.bean.type

enum class CropType {
    FUNC_DRAFT, FUNC_CROP, FUNC_DOODLE
}

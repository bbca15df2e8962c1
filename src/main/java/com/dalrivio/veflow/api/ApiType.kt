/*
 * Holds the string type keys for resource categories as constants in the companion of an
 * annotation with SOURCE retention, so the annotation leaves nothing in compiled classes while the
 * const values are inlined wherever ApiType.PE_TYPE_* is used.
 */
package com.dalrivio.veflow.api

@Retention(AnnotationRetention.SOURCE)
annotation class ApiType {
    companion object {
        const val PE_TYPE_MUSIC = "cloud_music"
        const val PE_TYPE_FILTER = "filter"
        const val PE_TYPE_EFFECT = "specialeffects"
        const val PE_TYPE_MASK = "mask"
        const val PE_TYPE_ANIM_SUBTITLE = "ani_subtitle"
        const val PE_TYPE_ANIM = "animate"
        const val PE_TYPE_TTF = "font"
        const val PE_TYPE_ANIM_STICKER = "ani_sticker"
        const val PE_TYPE_EXAMPLE = "flow_model_list"
        const val PE_TYPE_PARTICLE = "particle"
        const val PE_TYPE_SKY = "skyv"
        const val PE_TYPE_STICKER = "collage_pe"
        const val PE_TYPE_FLOWER = "flower"
        const val PE_TYPE_SUBTITLE_TEMPLATE = "text_template"
        const val PE_TYPE_SUBTITLE = "text"
    }
}

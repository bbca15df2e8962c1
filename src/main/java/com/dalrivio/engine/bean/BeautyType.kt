package com.dalrivio.engine.bean

import kotlin.annotation.AnnotationRetention

/**
 * SOURCE retention keeps this annotation out of compiled classes, so it only marks intended values
 * in source.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class BeautyType {

    companion object {
        /**
         * Ids run 0 through 17; 0 means no effect.
         */
        var none = 0 //无
        var beauty = 1 //磨皮
        var thin_face = 2 //瘦脸
        var small_face = 3 //小脸，下颌骨长度
        var narrow_face = 4 //窄脸，脸型宽度
        var eyetail_elevation = 5 //眼尾上提
        var binocular_spacing = 6 //双眼间距
        var eye_height = 7 //眼睛高度
        var eye_size = 8 //眼睛大小
        var eyebrow_tail_elevation = 9 //眉毛尾部上提
        var eyebrow_spacing = 10 //眉毛间距
        var eyebrow_height = 11 //眉毛高度
        var eyebrow_thickness = 12 //眉毛厚度
        var nose_width = 13 //鼻子宽度
        var nose_height = 14 //鼻子高度
        var small_mouth = 15 //小嘴
        var whitening = 16 //美白
        var ruddy = 17 //红润
    }
}

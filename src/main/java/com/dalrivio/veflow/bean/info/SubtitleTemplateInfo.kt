package com.dalrivio.veflow.bean.info

import android.graphics.Color
import android.graphics.RectF
import com.alvaza.models.caption.CaptionItem
import com.dalrivio.veflow.bean.data.AnimInfo
import java.io.File

/**
 * A text template, read from its config.json: the template box (width x height in a 640 x 360
 * canvas, centred at centerX, centerY as fractions), its text labels and an optional background.
 */
class SubtitleTemplateInfo {
    var name: String? = null
    var width = 0
    var height = 0
    var centerX = 0.5f
    var centerY = 0.5f
    var text: List<TextItem>? = null
    var background: SubBackground? = null

    /** The folder of config.json; set when the template is read. */
    @Transient
    var localPath: String? = null

    /** One label: its text and look, its rect in the 640 x 360 canvas and its animations. */
    class TextItem {
        var text: String? = null
        var hint: String? = null
        var textColor = Color.WHITE
        var font: String? = null
        var fontSize = 0f
        var vertical = 0
        var alignment = 1
        var strokeColor = 0
        var strokeWidth = 0f
        var bold = false
        var italic = false
        var showRectF: RectF? = null
        var anims: List<AnimItem>? = null

        /** The folder of config.json; set when the template is read. */
        @Transient
        var localPath: String? = null

        /** A new caption label with this item's text and look. */
        val label: CaptionItem
            get() = CaptionItem().also {
                it.textContent = text
                it.hintContent = hint
                it.textColor = textColor
                it.fontFile = font?.let { f -> File(localPath, f).path }
                it.fontSize = fontSize
                it.vertical = vertical
                it.setAlignment(alignment, alignment)
                it.isOutline = strokeWidth > 0f
                it.outlineColor = strokeColor
                it.outlineWidth = strokeWidth
                it.isBold = bold
                it.isItalic = italic
            }
    }

    /** An animation of a label: its slot ("in", "out" or "group") and its zipped resource. */
    class AnimItem {
        var animType: String = ""
        var animResource: String = ""

        /** The registered animation, once its resource is unpacked. */
        @Transient
        var animInfo: AnimInfo? = null
    }
}

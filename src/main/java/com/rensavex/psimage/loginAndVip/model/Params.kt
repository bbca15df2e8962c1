/*
 * Collects shared string constants under one object: key names such as index, model, title and
 * url, the file-type tags function, image, draft and pdf, and the image and draft path keys, so
 * every caller uses identical spellings.
 */
package com.rensavex.psimage.loginAndVip.model

object Params {

    /**
     * 底部导航Index
     */
    const val index = "index"

    const val model = "model"

    const val flag = "flag"

    const val title = "title"

    const val fileTypeFunction = "function"

    const val fileTypeImage = "image"

    const val fileTypeDraft = "draft"

    const val fileTypePdf = "pdf"

    /**
     * 图片路径
     */
    const val imgPath = "img_path"

    /**
     * 草稿地址
     */
    const val draftPath = "draft_path"

    const val url = "url"
}

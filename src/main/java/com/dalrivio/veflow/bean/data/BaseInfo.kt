/*
 * Base for draft and template items, holding the mark fields that every item carries and reading
 * and writing them as JSON. markId starts as a random token, so each new instance is distinct
 * until JSON overwrites it. Subclasses supply file moving and the two JSON forms, and isDraft
 * tells the forms apart by the markId key that toJson writes.
 */
package com.dalrivio.veflow.bean.data

import app.media.MediaUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * describe: 基础参数，一般草稿箱模板数据需要的字段保存在此
 *
 */

abstract class BaseInfo() {

    var markId: String = MediaUtils.randomToken()
    var markName = ""
    var markCover = "0"
    var markCoverId = 0

    companion object {
        private const val KEY_MARK_ID = "markId"
        private const val KEY_MARK_NAME = "markName"
        private const val KEY_MARK_COVER = "markCover"
        private const val KEY_MARK_COVER_ID = "markCoverId"

        @JvmStatic
        fun isDraft(json: JSONObject): Boolean {
            return json.has("markId")
        }
    }

    /**
     * Fields change only when markId is present, so template JSON leaves the defaults and the
     * fresh token in place.
     */
    fun readJson(json: JSONObject?) {
        json ?: return
        if (json.has("markId")) {
            markId = json.optString(KEY_MARK_ID)
            markName = json.optString(KEY_MARK_NAME)
            markCover = json.optString(KEY_MARK_COVER)
            markCoverId = json.optInt(KEY_MARK_COVER_ID)
        }
    }

    @Throws(JSONException::class)
    fun toJson(json: JSONObject) {
        json.put(KEY_MARK_ID, markId)
        json.put(KEY_MARK_NAME, markName)
        json.put(KEY_MARK_COVER, markCover)
        json.put(KEY_MARK_COVER_ID, markCoverId)
    }

    @Throws(JSONException::class)
    abstract fun moveFile(rootPath: String, subdirectory: String): Boolean

    /**
     * By default a draft needs no file move and reports success.
     */
    @Throws(JSONException::class)
    open fun moveDraft(rootPath: String, subdirectory: String): Boolean = true

    @Throws(JSONException::class)
    abstract fun toDraftJson(): JSONObject?

    @Throws(JSONException::class)
    abstract fun toTemplateJson(): JSONObject?
}

/*
 * Persists editor state in the default MMKV store under fixed keys: a draft id, a UI example flag
 * that reads true when unset, and an example URI saved as its string form.
 */
package com.dalrivio.veflow.helper

import android.net.Uri
import com.tencent.mmkv.MMKV

object DraftPreferences {

    fun setDraftId(value: Long) {
        MMKV.defaultMMKV().encode("draftId", value)
    }

    fun getDraftId(): Long {
        // Returns -1 when no draft id is stored, including after clearDraftId.
        return MMKV.defaultMMKV().decodeLong("draftId", -1L)
    }

    fun clearDraftId() {
        MMKV.defaultMMKV().removeValueForKey("draftId")
    }


    fun isUiExample(): Boolean {
        return MMKV.defaultMMKV().decodeBool("uiExample", true)
    }

    fun setCreateExampleUri(value: Uri) {
        MMKV.defaultMMKV().encode("createExample", value.toString())
    }

    fun getCreateExampleUri(): Uri? {
        return MMKV.defaultMMKV().decodeString("createExample")?.let { Uri.parse(it) }
    }
}

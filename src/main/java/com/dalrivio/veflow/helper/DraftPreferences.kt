package com.dalrivio.veflow.helper

import android.net.Uri
import com.tencent.mmkv.MMKV

object DraftPreferences {

    fun setDraftId(value: Long) {
        MMKV.defaultMMKV().s("draftId", value)
    }

    fun getDraftId(): Long {
        return MMKV.defaultMMKV().e("draftId", -1L)
    }

    fun clearDraftId() {
        // Clears the stored value as well.
        MMKV.defaultMMKV().r("draftId", -1)
    }


    fun isUiExample(): Boolean {
        return MMKV.defaultMMKV().c("uiExample", true)
    }

    fun setCreateExampleUri(value: Uri) {
        MMKV.defaultMMKV().u("createExample", value.toString())
    }

    /**
     * Null when nothing was stored under "createExample".
     */
    fun getCreateExampleUri(): Uri? {
        return MMKV.defaultMMKV().decodeString("createExample")?.let { Uri.parse(it) }
    }
}

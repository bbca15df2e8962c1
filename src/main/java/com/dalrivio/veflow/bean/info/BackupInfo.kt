/*
 * Tracks one draft's backup: selection, upload progress against totalSize, upload status, failure
 * count and error text.
 */
package com.dalrivio.veflow.bean.info

import com.dalrivio.veflow.bean.type.UploadStatue
import com.dalrivio.veflow.db.entity.Draft

class BackupInfo(draft: Draft) {
    val draft: Draft
    val size: String
        get() = String.format("%.2fM", totalSize.toFloat() / (1000 * 1000))
    var isSelected: Boolean = false
    var progress: Long = 0
    var totalSize: Long = 0
    var uploadStatue: UploadStatue = UploadStatue.DEFAULT
    var failNum: Int = 0
    var errorMsg: String? = ""
    var update: Boolean = false

    init {
        this.draft = draft
    }
}

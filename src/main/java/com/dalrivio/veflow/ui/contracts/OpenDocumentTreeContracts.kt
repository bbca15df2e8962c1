/*
 * Wraps the system folder picker as an ActivityResultContract that hands back the raw result
 * Intent.
 */
package com.dalrivio.veflow.ui.contracts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import androidx.activity.result.contract.ActivityResultContract

/**
 * 选择一个文件夹（系统文档树）。返回完整的结果 Intent，调用方从中取得 Uri 与授权标志；取消时为 null。
 */
class OpenDocumentTreeContracts : ActivityResultContract<Uri?, Intent?>() {
    override fun createIntent(context: Context, input: Uri?): Intent {
        return Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).apply {
            // Asks for read, write and persistable grants so the caller can keep access to the
            // chosen tree.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
            // A null input opens the picker at its default location.
            if (input != null) putExtra(DocumentsContract.EXTRA_INITIAL_URI, input)
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
        return if (resultCode == Activity.RESULT_OK) intent else null
    }
}

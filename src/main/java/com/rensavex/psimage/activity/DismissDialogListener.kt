/*
 * A single shared c.b instance whose a only dismisses the given dialog and ignores index.
 */
package com.rensavex.psimage.activity

import com.qmuiteam.qmui.widget.dialog.b
import com.qmuiteam.qmui.widget.dialog.c

internal object DismissDialogListener : c.b {
    override fun a(dialog: b, index: Int) {
        dialog.dismiss()
    }
}

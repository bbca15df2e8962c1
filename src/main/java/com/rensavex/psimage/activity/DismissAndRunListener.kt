/*
 * Implements c.b so that a dismisses the given dialog and afterwards invokes block, ignoring
 * index.
 */
package com.rensavex.psimage.activity

import com.qmuiteam.qmui.widget.dialog.b
import com.qmuiteam.qmui.widget.dialog.c

internal class DismissAndRunListener(private val block: () -> Unit) :
    c.b {
    override fun a(dialog: b, index: Int) {
        dialog.dismiss()
        block.invoke()
    }
}

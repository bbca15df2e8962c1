/*
 * Builds a LoadingDialog with the given cancel options and listener, shows it, then sets the
 * message, and returns the dialog so the caller can dismiss it later.
 */
package app.media

import android.content.Context
import com.lannovo.dialog.LoadingDialog

object LoadingDialogHelper {
    fun show(
        context: Context,
        message: String,
        cancelable: Boolean = false,
        cancelOutside: Boolean = false,
        onCancelListener: LoadingDialog.OnCancelListener? = null,
    ): LoadingDialog {
        val builder = LoadingDialog.Builder(context)
        builder.setCancelable(cancelable)
        builder.setCanceledOnTouchOutside(cancelOutside)
        builder.setOnCancelListener(onCancelListener)
        val dialog = builder.build()
        dialog.showIfHidden()
        dialog.setMessage(message)
        return dialog
    }
}

/*
 * Shows a toast. On Android 11 and later it makes a plain text toast each time. Otherwise it
 * reuses one Toast held in the object, gives it a freshly inflated custom layout, and places it
 * centered horizontally 100 px above the bottom.
 */
package app.media

import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.lannovo.R

object ToastHelper {

    private var toast: Toast? = null

    fun show(context: Context, message: String, duration: Int = Toast.LENGTH_SHORT) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Toast.makeText(context, message, duration).show()
        } else {
            // The application context keeps the cached Toast from holding on to an activity.
            val appContext = context.applicationContext
            if (toast == null) {
                toast = Toast(appContext)
            }
            val toastLayout = LayoutInflater.from(appContext).inflate(R.layout.common_toast, null)
            val toastTextView = toastLayout.findViewById<TextView>(R.id.tv_toast)
            toastTextView.text = message
            toast?.setView(toastLayout)
            toast?.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM, 0, 100)
            toast?.setDuration(duration)
            toast?.show()
        }
    }
}

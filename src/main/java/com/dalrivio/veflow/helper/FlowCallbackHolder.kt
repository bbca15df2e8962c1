/*
 * Holds one process-wide FlowSdkCustomizeCallBack and routes calls to it. The contract getters
 * return null while no callback is set. Export requests are posted to a Handler on the main
 * looper, so onExport runs on the main thread no matter which thread called sendExportMessage.
 */
package com.dalrivio.veflow.helper

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.activity.result.contract.ActivityResultContract
import com.dalrivio.veflow.entry.FlowSdkCustomizeCallBack

object FlowCallbackHolder {

    private var callback: FlowSdkCustomizeCallBack? = null

    fun setCallback(callback: FlowSdkCustomizeCallBack?) {
        this.callback = callback
    }

    fun sendExportMessage(context: Context) {
        if (callback != null) {
            // Message code 1 is the only code handleMessage acts on, and the Context travels in
            // obj.
            val message = handler.obtainMessage(1)
            message.obj = context
            message.sendToTarget()
        }
    }

    fun getAlbumContract(): ActivityResultContract<Void, ArrayList<String>>? {
        return callback?.onActionAlbum()
    }

    fun getMusicContract(): ActivityResultContract<Void?, ArrayList<String>>? {
        return callback?.onActionMusic()
    }

    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    // The callback is read again here because it can be cleared between sending
                    // and handling, in which case nothing is called.
                    callback?.onExport(msg.obj as Context)
                }
            }
            // Clearing obj after dispatch keeps the recycled Message from holding the Context.
            msg.obj = null
        }
    }
}

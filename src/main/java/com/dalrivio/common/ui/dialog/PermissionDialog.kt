/*
 * Shows a non-cancelable dialog that lists permissions under fixed sure and cancel labels, sized
 * to 80% of the screen width. Construction inflates the layout and wires a RecyclerView to a
 * PermissionAdapter. The Factory then loads the permission list and the button listeners before
 * the caller shows the dialog, and onCreate only attaches the view. Sure reports onSuccess and
 * cancel reports onFailure, each after dismissing.
 */
package com.dalrivio.common.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback.ActionCallback
import app.media.MediaUtils
import com.lannovo.R
import com.dalrivio.common.bean.Permission
import com.dalrivio.common.ui.adapter.PermissionAdapter

class PermissionDialog private constructor(context: Context) :
        AlertDialog(context, R.style.common_dialog) {

    private val width: Int

    private val view: View

    private val adapter: PermissionAdapter

    private val sureButton: TextView
    private val cancelButton: TextView

    /**
     * This list is handed to the adapter in init, and it is refilled in place rather than
     * replaced.
     */
    private val permissionList = mutableListOf<Permission>()

    init {
        width = (MediaUtils.getScreenWidth(context) * 0.8).toInt()
        // Back presses and outside touches cannot close it, so the user leaves only through the
        // two buttons.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        view = LayoutInflater.from(context).inflate(R.layout.common_dialog_permission, null)

        sureButton = view.findViewById(R.id.btnSure)
        cancelButton = view.findViewById(R.id.btnCancel)
        sureButton.text = context.getText(R.string.common_sure)
        cancelButton.text = context.getText(R.string.common_cancel)

        view.findViewById<TextView>(R.id.tvPermission).text = context.getText(R.string.common_permission_title)

        adapter = PermissionAdapter(permissionList)
        val rvData = view.findViewById<RecyclerView>(R.id.rvData)
        rvData.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvData.adapter = adapter
        rvData.setHasFixedSize(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val params = LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, 0f)
        setContentView(view, params)
    }

    private fun setListeners(listener: ActionCallback) {
        cancelButton.setOnClickListener {
            // Unlike OptionsDialog, dismiss runs before the callback here.
            dismiss()
            listener.onFailure()
        }
        sureButton.setOnClickListener {
            dismiss()
            listener.onSuccess()
        }
    }

    private fun setPermissions(permissions: List<Permission>) {
        // An empty input clears the list without notifying the adapter; nothing stale shows
        // because create calls this once on a fresh dialog.
        permissionList.clear()
        if (permissions.isNotEmpty()) {
            permissionList.addAll(permissions)
            adapter.notifyDataSetChanged()
        }
    }

    companion object Factory {

        @JvmStatic
        fun create(context: Context, permissions: List<Permission>, listener: ActionCallback, dismissListener: DialogInterface.OnDismissListener?): PermissionDialog {
            val dialog = PermissionDialog(context)
            dismissListener?.let {
                dialog.setOnDismissListener(it)
            }
            // Items are loaded before the listeners are set; the caller must still call show.
            dialog.setPermissions(permissions)
            dialog.setListeners(listener)
            return dialog
        }

    }

}

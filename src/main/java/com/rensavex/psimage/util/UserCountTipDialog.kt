/*
 * Shows a modal prompt about the remaining AI image quota and reports the user's choice through
 * VipTipListener. showDialog checks login first and opens the login screen instead when needed;
 * onCreate sets the layout, sizes the window, wires the listeners and then fills texts and
 * visibility from mnum. The check box state lives in tvCheck's selected flag and is read when qib1
 * or qib2 is tapped.
 */
package com.rensavex.psimage.util

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.rensavex.psimage.R
import com.rensavex.psimage.account.UserManager
import com.rensavex.psimage.loginAndVip.ui.LoginIndexActivity

/**
 * mnum is the remaining count shown; zero or less switches the dialog to its out-of-quota form.
 */
class UserCountTipDialog(context: Context, private val mnum: Int, private val mListener: VipTipListener?) :
    Dialog(context, R.style.CustomDialog) {
    /**
     * doBtn1 and doBtn2 receive whether tvCheck was selected at the moment of the tap; doBtn3
     * comes from the out-of-quota button.
     */
    interface VipTipListener {
        fun doBtn1(isCheck: Boolean)
        fun doBtn2(isCheck: Boolean)
        fun doBtn3()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_user_count_tips)
        setWidth()
        setCanceledOnTouchOutside(false)
        // Neither back nor an outside tap closes it; only the buttons and ivClose do.
        setCancelable(false)
        initEvent()
        initView()
    }

    private fun initView() {
        // Out of quota: only qib3 is shown and the check box is hidden, so only doBtn3 can fire.
        if (mnum <= 0) {
            findViewById<TextView>(R.id.tvTitle).text = "次数不足提醒"
            findViewById<TextView>(R.id.tvNum).text = "您的剩余次数不足，开通会员享无限次计算，是否去开通？"
            findViewById<TextView>(R.id.qib1).visibility = View.GONE
            findViewById<TextView>(R.id.qib2).visibility = View.GONE
            findViewById<TextView>(R.id.qib3).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvCheck).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvTitle).text = "使用提醒"
            findViewById<TextView>(R.id.tvNum).text = "您的AI作图额度剩余${mnum}次，确认使用一次进行AI作图吗？"
            findViewById<TextView>(R.id.qib1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.qib2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.qib3).visibility = View.GONE
            findViewById<TextView>(R.id.tvCheck).visibility = View.VISIBLE
        }
    }

    private fun setWidth() {
        val params: WindowManager.LayoutParams? = window?.attributes
        val point = Point()
        window?.windowManager?.defaultDisplay?.getSize(point)
        // Seventy percent of the display width, e.g. 1080 px gives 756.
        params?.width = (point.x * 0.7).toInt()
        window?.attributes = params
    }

    private fun initEvent() {
        findViewById<TextView>(R.id.qib1).setOnClickListener {
            mListener?.doBtn1(findViewById<TextView>(R.id.tvCheck).isSelected)
            dismiss()
        }

        findViewById<TextView>(R.id.qib2).setOnClickListener {
            mListener?.doBtn2(findViewById<TextView>(R.id.tvCheck).isSelected)
            dismiss()
        }

        findViewById<TextView>(R.id.qib3).setOnClickListener {
            mListener?.doBtn3()
            dismiss()
        }
        findViewById<TextView>(R.id.tvCheck).setOnClickListener {
            findViewById<TextView>(R.id.tvCheck).isSelected = !findViewById<TextView>(R.id.tvCheck).isSelected
        }
        // Closing here dismisses without any listener callback.
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
    }

    companion object {
        fun showDialog(context: Context, count: Int, listener: VipTipListener?) {
            // Logged-out users get the login screen and no dialog or callback.
            if (!UserManager.getInstance().isLogin) {
                LoginIndexActivity.show(context,  false)
                return
            }
            UserCountTipDialog(context, count, listener).show()
        }
    }
}

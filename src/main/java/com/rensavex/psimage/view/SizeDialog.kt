/*
 * Non-cancelable dialog for picking one of four minimum side lengths and reporting it to a
 * listener. The Builder inflates dialog_size and wires every click handler in its init block,
 * before create() is ever called. Each radio button's handler unchecks the other three, which
 * keeps at most one checked. Save maps the checked button to a number and Close calls onCancel.
 * Neither button dismisses the dialog, so that is left to the listener.
 */
package com.rensavex.psimage.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import app.media.MediaUtils
import com.rensavex.psimage.R

class SizeDialog private constructor(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    class Builder(private val mContext: Context) {
        @SuppressLint("InflateParams")
        private val mView: View

        /**
         * Optional; while null, Save and Close do nothing.
         */
        private var mListener: OnClickSizeListener? = null

        fun create(): SizeDialog {
            val dialog = SizeDialog(mContext, R.style.CustomDialog)
            dialog.setContentView(mView)
            val dialogWindow = dialog.window
            if (dialogWindow != null) {
                dialogWindow.setBackgroundDrawableResource(android.R.color.transparent)
                // Width is 70% of the screen, so a 1080-pixel-wide screen gives a 756-pixel
                // dialog, and the height follows the content.
                dialogWindow.setLayout((MediaUtils.getScreenWidth(mContext) * 0.7).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
                dialogWindow.setGravity(Gravity.CENTER_VERTICAL)
            }
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            return dialog
        }

        fun setListener(listener: OnClickSizeListener?) : Builder {
            mListener = listener
            return this
        }

	    /**
	     * Assigned in initView, which the Builder's init calls; handlers read them only on clicks,
	     * which come after all four are set.
	     */
	    private lateinit var rb480:RadioButton
	    private lateinit var rb720:RadioButton
	    private lateinit var rb1080:RadioButton
	    private lateinit var rb2k:RadioButton

        private fun initView() {

            rb480 = mView.findViewById(R.id.btn480)
            // Exclusion is done by hand: each button's handler clears the other three rather than
            // relying on a group.
            rb480.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    rb720.setChecked(false)
                    rb1080.setChecked(false)
                    rb2k.setChecked(false)

                }
            })

            rb720 = mView.findViewById(R.id.btn720)
            rb720.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    rb480.setChecked(false)
                    rb1080.setChecked(false)
                    rb2k.setChecked(false)

                }
            })

            rb1080 = mView.findViewById(R.id.btn1080)
            rb1080.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    rb480.setChecked(false)
                    rb720.setChecked(false)
                    rb2k.setChecked(false)

                }
            })

            rb2k = mView.findViewById(R.id.btn2k)
            rb2k.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    rb480.setChecked(false)
                    rb720.setChecked(false)
                    rb1080.setChecked(false)

                }
            })

            mView.findViewById<View>(R.id.btnSave).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    // Checks run 720, 1080, 2k, then fall back to 480, so 480 is sent both when
                    // rb480 is checked and when none is checked; for example, rb2k checked sends
                    // 2160.
                    if(rb720.isChecked){
                        mListener?.onMinSide(720)
                    }else if(rb1080.isChecked){
                        mListener?.onMinSide(1080)
                    }else if(rb2k.isChecked){
                        mListener?.onMinSide(2160)
                    }else{
                        mListener?.onMinSide(480)
                    }

                }
            })

            mView.findViewById<View>(R.id.btnClose).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mListener?.onCancel()
                }
            })

        }

        /**
         * mListener's initializer runs before this block, and mView must be assigned here before
         * initView, because initView finds every child view from it.
         */
        init {
            @SuppressLint("InflateParams")
            mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_size, null)
            initView()
        }
    }

    /**
     * onMinSide receives 480, 720, 1080 or 2160 from Save; onCancel comes from the Close button.
     */
    interface OnClickSizeListener {

        fun onMinSide(minSide: Int)

        fun onCancel()

    }
}

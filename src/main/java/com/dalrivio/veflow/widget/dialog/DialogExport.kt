/*
 * Holds the export options dialog. Its Builder wires every control in initView when it is
 * constructed. On confirm, the current selections are read into an ExportConfig and passed to the
 * listener. Close only calls onCancel. Resolution is split across two radio groups whose listeners
 * clear each other, so they act as one choice. Both buttons go through the nullable listener, so
 * they do nothing until setListener is called.
 */
package com.dalrivio.veflow.widget.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import app.media.MediaUtils
import app.media.ToastHelper
import com.dalrivio.common.widget.SeekBarExtView
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.config.ExportConfig
import com.dalrivio.veflow.bean.config.ExportType
import com.dalrivio.veflow.widget.adapter.ExportSpinnerAdapter

class DialogExport private constructor(context: Context, themeResId: Int) :
    Dialog(context, themeResId) {

    class Builder(private val mContext: Context) {
        @SuppressLint("InflateParams")
        private val mView: View = LayoutInflater.from(mContext).inflate(R.layout.flow_dialog_export, null)

        private var rgMenu: RadioGroup? = null
        private var rgSize1: RadioGroup? = null
        private var rgSize2: RadioGroup? = null
        private var rb480: RadioButton? = null
        private var rb720: RadioButton? = null
        private var rb1080: RadioButton? = null
        private var rb2k: RadioButton? = null
        private var llQuality: LinearLayout? = null
        private var barQuality: SeekBarExtView? = null
        private var spFrame: Spinner? = null
        private var spDuration: Spinner? = null
        private var mListener: OnClickExportListener? = null
        /**
         * This flag makes the music warning toast show at most once for each Builder, however
         * often the type changes.
         */
        private var isToast = false

        init {
            initView()
        }

        private fun initView() {
            mView.findViewById<ImageView>(R.id.btnClose).setOnClickListener {
                mListener?.onCancel()
            }
            mView.findViewById<Button>(R.id.btnSure).setOnClickListener {
                mListener?.let {
                    // Any checked id other than video or WebP, including no check at all, maps to
                    // GIF.
                    val type = when (rgMenu?.checkedRadioButtonId) {
                        R.id.btnVideo -> ExportType.VIDEO
                        R.id.btnWebp -> ExportType.WEBP
                        else -> ExportType.GIF
                    }
                    // The height in pixels comes from whichever resolution button is checked, and
                    // 2K maps to 2160. If neither group has a check, the height falls back to 720.
                    val height = when {
                        rb480?.isChecked == true -> 480
                        rb1080?.isChecked == true -> 1080
                        rb2k?.isChecked == true -> 2160
                        else -> 720
                    }
                    // The selected item is the Int from the adapter's list. The fallback of 15
                    // matches the initial selection at index 1 of the frame list.
                    val frame = spFrame?.selectedItem?.let { item -> item as Int } ?: 15
                    // This is the duration in seconds as a Float. The 6f fallback applies only
                    // when there is no selection, since the spinner starts on 3.
                    val duration = spDuration?.selectedItem?.let { item -> (item as Int).toFloat() } ?: 6f
                    // The quality slider's value; the bar starts at ExportConfig's default 80.
                    val quality = barQuality?.progress ?: 80
                    val info = ExportConfig(type, height, duration, frame, quality = quality)

                    // The dialog is not dismissed here; closing it is left to the listener.
                    it.onClickExport(info)
                }
            }
            rgMenu = mView.findViewById(R.id.rgMenu)
            // The quality row is visible only for WebP and is hidden for both video and GIF. The
            // music toast can show only when a non-video type is picked.
            rgMenu?.setOnCheckedChangeListener { _, checkedId ->
                if (checkedId != R.id.btnVideo) {
                    llQuality?.visibility = if (checkedId != R.id.btnGif) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }

                    if (!isToast && mListener?.isMusic() == true) {
                        isToast = true
                        ToastHelper.show(
                            mContext,
                            mContext.getString(R.string.flow_export_music)
                        )
                    }
                } else {
                    llQuality?.visibility = View.GONE
                }
            }

            // 分辨率
            rgSize1 = mView.findViewById(R.id.rgSize1)
            rgSize2 = mView.findViewById(R.id.rgSize2)
            rb480 = mView.findViewById(R.id.btn480)
            rb720 = mView.findViewById(R.id.btn720)
            rb1080 = mView.findViewById(R.id.btn1080)
            rb2k = mView.findViewById(R.id.btn2K)
            // Checking 480 or 720 clears the other group. The cleared group's listener then gets
            // -1, which matches neither of its branches, so the two listeners do not loop.
            rgSize1?.setOnCheckedChangeListener { group, checkedId ->
                if (checkedId == R.id.btn480) {
                    if (rb480?.isChecked == true) {
                        rgSize2?.clearCheck()
                    }
                } else if (checkedId == R.id.btn720) {
                    if (rb720?.isChecked == true) {
                        rgSize2?.clearCheck()
                    }
                }
            }
            // This mirrors the first group: 1080 or 2K clears the 480/720 group.
            rgSize2?.setOnCheckedChangeListener { group, checkedId ->
                if (checkedId == R.id.btn1080) {
                    if (rb1080?.isChecked == true) {
                        rgSize1?.clearCheck()
                    }
                } else if (checkedId == R.id.btn2K) {
                    if (rb2k?.isChecked == true) {
                        rgSize1?.clearCheck()
                    }
                }
            }

            // 视频帧率
            val listFrame = mutableListOf(10, 15, 24, 25, 30, 50, 60)
            spFrame = mView.findViewById(R.id.spinnerFrame)
            spFrame?.apply {
                adapter = ExportSpinnerAdapter(mContext, listFrame, "fps")
                setSelection(1)
            }

            // 时长
            val listQuality = mutableListOf(3, 5, 10, 20, 30, 40, 50, 60, 80, 100, 120)
            spDuration = mView.findViewById(R.id.spinnerDuration)
            spDuration?.apply {
                adapter = ExportSpinnerAdapter(mContext, listQuality)
                setSelection(0)
            }

            // 视频质量 GIF隐藏
            llQuality = mView.findViewById(R.id.llQuality)
            barQuality = mView.findViewById(R.id.barQuality)
            barQuality?.progress = 80
        }

        fun create(): DialogExport {
            val dialog = DialogExport(mContext, R.style.flow_dialog_style)
            dialog.setContentView(mView)
            dialog.window?.apply {
                setBackgroundDrawableResource(android.R.color.transparent)
                // As in the About dialog, the width is 80% of the screen width.
                val width = (MediaUtils.getScreenWidth(mContext) * 0.8).toInt()
                setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
                setGravity(Gravity.CENTER_VERTICAL)
                setWindowAnimations(R.style.flow_dialog_anim)
            }
            dialog.setCanceledOnTouchOutside(true)
            dialog.setCancelable(true)

            return dialog
        }

        /**
         * The listener is only read inside the click handlers, so it can be set before or after
         * create(); the Builder is returned for chaining.
         */
        fun setListener(listener: OnClickExportListener): Builder {
            mListener = listener
            return this
        }
    }

    /**
     * Only the export type listener queries isMusic, to decide whether to show the one-time music
     * toast.
     */
    interface OnClickExportListener {
        fun onClickExport(info: ExportConfig)

        fun onCancel()

        fun isMusic(): Boolean
    }
}

/*
 * Base class for bottom-sheet dialog fragments. The view comes from initRootView or, if that
 * returns null, from inflating layoutId, and init runs once the view exists. Subclasses tune the
 * sheet through limitHeight, behaviorStateChanged and backPressed, which onCreateDialog wires into
 * the sheet behavior and the back key. The class also makes the sheet container transparent on
 * start, clears Glide's memory cache on destroy, and offers toast and loading-dialog helpers.
 */
package com.dalrivio.common.base

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lannovo.R
import com.lannovo.ui.dialog.LoadingDialog
import com.dalrivio.common.utils.LoadingUtils
import com.dalrivio.common.utils.ToastUtils

abstract class BaseSheetFragment(private val layoutId: Int) : BottomSheetDialogFragment() {

    protected var mRoot: View? = null
    private var mLoadingDialog: LoadingDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var root: View? = initRootView(inflater, container)
        if (root == null) {
            root = inflater.inflate(layoutId, container, false)
        }
        mRoot = root
        return mRoot
    }

    protected open fun initRootView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init runs only after onCreateView has stored a root, so subclasses can use mRoot inside
        // it.
        if (mRoot != null) {
            init()
        }
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        // This is done in onStart because the dialog window and its design_bottom_sheet container
        // exist by then.
        window?.run {
            val view = findViewById<FrameLayout>(R.id.design_bottom_sheet)
            // 设置背景全透明
            view?.background = ColorDrawable(Color.TRANSPARENT)
        }
    }

    override fun onStop() {
        super.onStop()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //关闭弹窗动画
            dialog?.window?.setWindowAnimations(-1)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Glide.get(requireContext()).clearMemory()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        val max = limitHeight()
        // Only a two-element array is applied, and only its positive entries set maxHeight; the
        // default [-1, -1] leaves the sheet height unchanged.
        if (max.size == 2) {
            dialog.behavior.apply {
                if (max[0] > 0)
                    maxHeight = max[0]
                if (max[1] > 0)
                    maxHeight = max[1]
            }
        }
        dialog.behavior.addBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                behaviorStateChanged(newState)
            }
        })
        val mDever = this
        // The back key is acted on only at key-up. It is consumed when backPressed returns
        // anything but -1, so the default, which closes the sheet and returns -1, also lets the
        // dialog handle the key.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_UP && mDever.backPressed() != -1) true else false
            } else
                false
        }
        return dialog
    }

    /**
     * An override returns a value other than -1 to mark the back key as consumed.
     */
    open fun backPressed(): Int {
        closeDialog()
        return -1
    }

    open fun limitHeight(): Array<Int> {
        return arrayOf(-1, -1)
    }

    open fun behaviorStateChanged(newState: Int) {}

    protected fun closeDialog() {
        dismiss()
        dialog?.window?.run {
            findViewById<FrameLayout>(R.id.design_bottom_sheet)?.let {
                BottomSheetBehavior.from(it).setState(BottomSheetBehavior.STATE_HIDDEN)
            }
        }
        dialog?.dismiss()
    }

    protected fun onToast(msg: String?) {
        context?.run {
            msg?.let { ToastUtils.show(this, it) }
        }
    }

    protected fun onToast(i: Int) {
        onToast(getString(i))
    }

    protected fun showLoading(
        msg: String = getString(R.string.common_loading),
        cancelable: Boolean = false,
        outside: Boolean = false
    ) {
        val context = context
        // The loading dialog is created once and then reused. Later calls only show it again and
        // update its message, so cancelable and outside take effect only on the first call.
        if (mLoadingDialog == null && context != null) {
            mLoadingDialog = LoadingUtils.showLoading(context, msg, cancelable, outside)
        }
        mLoadingDialog?.run {
            showDialog()
            setMessage(msg)
        }
    }

    protected fun hideLoading() {
        mLoadingDialog?.close()
    }

    abstract fun init()
}

/*
 * Base fragment that inflates getLayoutId as its root view. In onCreate it runs initArguments,
 * only when arguments exist, and then initData. initViews runs once the view has been created. It
 * tracks pause state, reuses one loading dialog across showLoading calls and clears Glide's memory
 * cache when destroyed.
 */
package com.dalrivio.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.lannovo.R
import com.lannovo.dialog.LoadingDialog
import app.media.LoadingDialogHelper
import app.media.ToastHelper

abstract class BaseFragment : Fragment() {

    private var rootView: View? = null
    /**
     * Readable from outside but set only by onPause and onResume. It is true between those two
     * calls.
     */
    public var isPaused = false
        private set
    private var loadingDialog: LoadingDialog? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    open fun getOptionalLayoutId():Int{
        return -1
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(getLayoutId(), container, false)
        return rootView
    }

    /**
     * Gets layout id.
     *
     * @return the layout id
     */
    abstract fun getLayoutId(): Int

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (rootView != null) {
            // Runs after onCreateView has stored the inflated root, so subclasses can look up
            // their views here.
            initViews()
        }
    }

    protected open fun initArguments() {}

    abstract fun initViews()

    /**
     * 显示等待对话框
     */
    protected fun showLoading(
        msg: String = getString(R.string.common_loading),
        cancelable: Boolean = false,
        outside: Boolean = false
    ) {
        val context = context
        // The first call needs an attached context. When the fragment is detached and no dialog
        // exists yet, nothing is shown.
        if (loadingDialog == null && context != null)
            loadingDialog =
                LoadingDialogHelper.show(context, msg, cancelable, outside)
        // Later calls reuse the same dialog and only update its message, so cancelable and outside
        // apply only on creation.
        loadingDialog?.showIfHidden()
        loadingDialog?.setMessage(msg)
    }

    protected open fun initData() {}

    /**
     * Back pressed while this fragment's panel is open: -1 when it did not handle it.
     */
    open fun onBackPressed(): Int = -1

    /** Drops views a subclass cached. */
    open fun clearCache() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            initArguments()
        }
        // initData runs on every creation, with or without arguments, and before any view exists.
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        Glide.get(requireContext()).clearMemory()
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
    }

    protected fun dismissLoading() {
        loadingDialog?.dismissIfShowing()
    }

    /**
     * 显示消息
     */
    protected fun showToast(msg: String?) {
        val context = context
        // A null message or a detached fragment drops the toast without error.
        if (context != null && msg != null) {
            ToastHelper.show(context, msg)
        }
    }

    /**
     * 显示字符串消息
     */
    protected fun showToastRes(id: Int) {
        showToast(getString(id))
    }
}

package com.dalrivio.veflow.ui.fragment

import androidx.lifecycle.ViewModelProvider
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.veflow.player.ZoomPlayerHost
import com.dalrivio.veflow.viewmodel.FlowViewModel

/**
 * 片段基类，提供共享视图模型与宿主监听器
 */
abstract class BaseFlowFragment : BaseFragment() {
    /**
     * 宿主监听器，用于与宿主进行交互
     */
    @get:JvmName("getListenerHost")
    @set:JvmName("setListenerHost")
    protected var listener: ZoomPlayerHost? = null

    /**
     * 初始化状态标志
     */
    protected var isInitialized: Boolean = false

    /**
     * 视图模型，用于管理片段与宿主之间的共享数据
     */
    val flowViewModel: FlowViewModel by lazy {
        // Scoped to the activity, so sibling fragments share one FlowViewModel. The lazy first
        // access throws if the fragment is detached.
        ViewModelProvider(
            requireActivity()
        ).get(FlowViewModel::class.java)
    }

    protected fun getListener(): ZoomPlayerHost? = listener

    /** The host under the name some menus read it by. */
    protected val mListener: ZoomPlayerHost? get() = listener

    /**
     * Passing null clears the host.
     */
    fun setPlayerHost(listener: ZoomPlayerHost?) {
        this.listener = listener
    }

    /**
     * 视图销毁时调用
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/**
 * The shared FlowViewModel under the name most fragments use; a fragment with a view model of its
 * own under this name reads its own, and the shared one as flowViewModel.
 */
val BaseFlowFragment.viewModel: FlowViewModel
    get() = flowViewModel

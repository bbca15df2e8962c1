/*
 * Passes the MNN engine's init callback to a suspended coroutine by resuming its continuation with
 * the success flag.
 */
package com.dalrivio.engine

import com.dalrivio.engine.listener.OnEngineInitListener
import kotlinx.coroutines.CancellableContinuation

/**
 * 将MNN引擎的初始化结果恢复给挂起的协程
 */
class MnnInitResumeListener(private val cont: CancellableContinuation<Boolean>) :
    OnEngineInitListener {
    override fun init(success: Boolean) {
        cont.resumeWith(Result.success(success))
    }
}

/*
 * Shared error codes and messages for engine failures, paired by suffix: model, init and identify.
 */
package com.dalrivio.engine.bean

import androidx.annotation.Keep

@Keep
object EngineError {
    const val ERROR_CODE_MODEL = -1
    const val ERROR_CODE_INIT = 0
    const val ERROR_CODE_IDENTIFY = 1
    const val ERROR_MSG_MODEL = "model does not exist"
    const val ERROR_MSG_INIT = "uninitialized"
    const val ERROR_MSG_IDENTIFY = "未识别"
}

package com.dalrivio.common.bean

/**
 * A failure handed back through a coroutine, with the message shown to the user.
 */
class ErrorResult(val msg: String) : Exception(msg)

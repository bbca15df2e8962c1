/*
 * Holds an optional payload, an error code that defaults to 100, and an optional message.
 */
package com.dalrivio.veflow.bean.info

data class ResultInfo<T> (
    var data: T ? = null,
    var errCode: Int = 100,
    var errMsg: String ? = null,
)

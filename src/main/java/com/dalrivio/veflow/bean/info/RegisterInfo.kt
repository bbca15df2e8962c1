/*
 * An immutable value pairing a path with an integer id, where kok defaults to false.
 */
package com.dalrivio.veflow.bean.info

data class RegisterInfo(
    val path: String,
    val id: Int
    , val kok: Boolean = false
)

package com.lannovo.album.uisdk.bean

/**
 * The album server's typeData answer: code 0 on success, and the material categories.
 */
data class ResponseSort2(val code: Int, val msg: String?, val sorts: List<Sort> = emptyList())

package com.dalrivio.veflow.cache

/** 字符串是否为 Uri 格式（同 UriHelper.isUriString） */
val String.isUriString: Boolean
    get() = UriHelper.isUriString(this)

/*
 * Factories that build ArgDelegate instances; all four end in the same constructor and differ only
 * in whether the default is null. Bundle.takeValue returns null when the key is absent or the
 * lookup throws, logging the exception.
 */
package com.dalrivio.common.helper

import android.os.Bundle

fun <U, T>requiredArg(key:String):ArgDelegate<U,T?>{
    return argOrDefault(key,null)
}
fun <U, T>argOrDefault(key:String,value:T):ArgDelegate<U,T>{
    return ArgDelegate(key,value)
}
fun <U, T>nullArg(key:String):ArgDelegate<U,T?>{
    return nullArgOrDefault(key,null)
}
fun <U, T>nullArgOrDefault(key:String,value:T):ArgDelegate<U,T>{
    return ArgDelegate(key,value)
}

@Suppress("UNCHECKED_CAST")
internal fun <T>Bundle.takeValue(key:String):T? {
    return try {
        get(key) as? T
    } catch (e: Exception) {
        DebugLog.log(e)
        null
    }
}

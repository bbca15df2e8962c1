/*
 * Bridges Retrofit's callback API into suspend functions. await enqueues the call and suspends
 * until AwaitCallback resumes the coroutine with the body or an exception, so callers handle
 * failures with try/catch.
 */
package com.dalrivio.common.helper

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object CallAwaiter {
    suspend fun <T> await(call: Call<T>): T {
        return suspendCoroutine {
            call.enqueue(AwaitCallback(it))
        }
    }
    /**
     * The call is built only from non-null data; null data throws NullPointerException before any
     * request is made.
     */
    suspend fun <T,M> awaitWith(data:M?,url:(M)->Call<T>):T{
        return data?.let {
            await(url.invoke(it))
        }?:throw NullPointerException("Url is null")
    }
    private class AwaitCallback<T>(private val continuation: Continuation<T>) : Callback<T> {
        override fun onFailure(call: Call<T>, t: Throwable) {
            continuation.resumeWithException(t)
        }
        /**
         * Retrofit gives a null body for non-2xx responses and for empty ones, so HTTP errors also
         * arrive as this RuntimeException rather than as a Response.
         */
        override fun onResponse(call: Call<T>, response: Response<T>) {
            response.body()?.let {
                continuation.resume(it)
            } ?: continuation.resumeWithException(java.lang.RuntimeException("response body is null"))
        }
    }
}

/*
 * Retrofit callback that enqueues a clone of a failed call until maxRetries retries are used, then
 * runs onFail; HTTP errors and transport failures share one counter. With the default maxRetries
 * of 1, the first failure retries and the second calls onFail.
 */
package com.torvirex.taximan.lib.rest

import java.util.LinkedList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

open class RepeatableCallCallback<T>(val maxRetries: Int, val onFail: () -> Unit) : Callback<T> {
    var currentTry = 0
    val previousCalls = LinkedList<Call<T>>()

    constructor() : this(1, {})

    override fun onResponse(call: Call<T>?, response: Response<T>?) {
        if (response == null || !response.isSuccessful) {
            if (call != null) {
                if (currentTry++ < maxRetries) {
                    repeat(call)
                } else {
                    onFail()
                }
            }
        }
    }

    override fun onFailure(call: Call<T>?, t: Throwable?) {
        if (currentTry++ < maxRetries && call != null) {
            repeat(call)
        } else {
            onFail()
        }
    }

    fun repeat(call: Call<T>) {
        previousCalls.add(call)
        // A Retrofit call runs only once, so a clone is enqueued with this same callback, which
        // keeps the count.
        val newCall = call.clone()
        newCall.enqueue(this)
    }
}

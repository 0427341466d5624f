/*
 * Receives a request's raw response text, a failure, or a cancel.
 */
package com.melnodex.duonews.http

interface IHttpListener {
    fun onSuccess(result:String)

    fun onFail()

    fun cancel()
}

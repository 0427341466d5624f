/*
 * A runnable request that its caller can also cancel.
 */
package com.melnodex.duonews.http

interface IHttpTask : Runnable {

    fun cancel()
}

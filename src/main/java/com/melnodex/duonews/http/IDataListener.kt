/*
 * Receives the typed outcome of a request: parsed data, failure, or cancellation.
 */
package com.melnodex.duonews.http

interface IDataListener<in T> {
    fun onSuccess(data: T)

    fun onFail()

    fun onCancel()
}

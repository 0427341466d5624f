/*
 * Parses response text into the requested class with Gson and posts each outcome to the main
 * handler. Once cancelled, later results are dropped.
 */
package com.melnodex.duonews.http

import com.melnodex.duonews.App
import com.google.gson.Gson

class JsonHttpListener<T>(val dataListener: IDataListener<T>, val obj: Class<T>) : IHttpListener {

    private val handler = App.mainHandler

    @Volatile
    private var cancelled = false

    override fun cancel() {
        this.cancelled = true
        handler.post { dataListener.onCancel() }
    }

    override fun onSuccess(result: String) {
        if (cancelled) return

        // Malformed JSON makes Gson throw out of onSuccess; a JSON null literal yields null and
        // takes the onFail branch.
        val data = Gson().fromJson(result, obj)
        if (data != null) {
            handler.post { dataListener.onSuccess(data) }
        } else {
            handler.post { dataListener.onFail() }
        }
    }

    override fun onFail() {
        // A failure after cancel is dropped too.
        if (cancelled) return
        handler.post { dataListener.onFail() }
    }
}

/*
 * Shares one OkHttpClient through a singleton made on first access under a lock, with 1 s connect
 * and 3 s read and write timeouts, retry on connection failure and no response cache.
 */
package com.melnodex.duonews.http

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * 描述：http封装
 */
class HttpClient private constructor() {

    val defaultClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .writeTimeout(3, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .cache(null)
            .build()
    }

    companion object {
        val instance: HttpClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { HttpClient() }
    }
}

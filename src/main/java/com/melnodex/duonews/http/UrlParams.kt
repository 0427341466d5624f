package com.melnodex.duonews.http

object UrlParams {
    /**
     * Ends in "/", and the paths below have no leading slash, so they can be appended directly. The
     * system property duonews.base_url points it at another server, such as the stand-in on this
     * machine.
     */
    val BASE_URL: String
        get() = System.getProperty("duonews.base_url") ?: "https://open.snssdk.com/"

    const val PATH_ACCESS_TOKEN = "access_token/register/wap/v1/"

    const val PATH_DATA = "data/stream/v3/"

    const val PATH_SEARCH = "data/stream/search/v1/"
}

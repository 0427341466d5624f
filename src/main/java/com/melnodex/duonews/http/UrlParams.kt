package com.melnodex.duonews.http

object UrlParams {
    /**
     * Ends in "/", and the paths below have no leading slash, so they can be appended directly.
     */
    const val BASE_URL = "https://open.snssdk.com/"

    const val PATH_ACCESS_TOKEN = "access_token/register/wap/v1/"

    const val PATH_DATA = "data/stream/v3/"

    const val PATH_SEARCH = "data/stream/search/v1/"
}

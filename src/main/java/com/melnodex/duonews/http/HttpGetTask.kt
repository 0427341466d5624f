/*
 * Runs the request as a GET through the service that HttpTask's constructor has already set up.
 */
package com.melnodex.duonews.http

/**
 * 描述：http get
 */
class HttpGetTask(url: String, getParm: Map<String, Any>?, httpService: IHttpService, httpListener: IHttpListener)
    : HttpTask(url, getParm, null, httpService, httpListener) {

    override fun doRequest() {
        httpService.doGet()
    }
}

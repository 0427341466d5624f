/*
 * Runs the request as a POST, with both query and body parameters passed to the service setup.
 */
package com.melnodex.duonews.http

/**
 * 描述：http post
 */
class HttpPostTask(url: String, getParm: Map<String, Any>?, postParm: Map<String, Any>?, httpService: IHttpService, httpListener: IHttpListener)
    : HttpTask(url, getParm, postParm, httpService, httpListener) {

    override fun doRequest() {
        httpService.doPost()
    }
}

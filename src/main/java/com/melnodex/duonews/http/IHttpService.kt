package com.melnodex.duonews.http

/**
 * Sends one request: the setters configure it, doGet or doPost run it on the calling thread.
 */
interface IHttpService {
    fun setUrl(url: String): IHttpService

    fun setHttpCallback(callback: IHttpListener): IHttpService

    fun setGetParams(getParams: Map<String, Any>?): IHttpService

    fun setPostParams(postParams: Map<String, Any>?): IHttpService

    fun doGet()

    fun doPost()
}

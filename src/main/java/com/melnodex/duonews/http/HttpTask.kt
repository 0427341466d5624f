/*
 * Base for request tasks: building one gives the service its url, listener and both parameter
 * maps, and run hands off to the subclass's doRequest unless cancel came first.
 */
package com.melnodex.duonews.http

/**
 * 描述：http请求任务
 */
abstract class HttpTask(
    val url: String,
    val getParm: Map<String, Any>?,
    val postParm: Map<String, Any>?,
    val httpService: IHttpService,
    val httpListener: IHttpListener
) : IHttpTask {

    /**
     * Volatile so a cancel from another thread is seen by run; it is only checked before starting.
     */
    @Volatile
    private var isCancel = false

    init {
        httpService.setUrl(url)
            .setHttpCallback(httpListener)
            .setGetParams(getParm)
            .setPostParams(postParm)
    }

    abstract fun doRequest()

    override fun cancel() {
        isCancel = true
        httpListener.cancel()
    }

    override fun run() {
        if (isCancel) {
            return
        }
        doRequest()
    }
}

/*
 * Builds JSON requests for the app. Each helper pairs a JsonHttpService with a JsonHttpListener
 * that wraps the caller's IDataListener and target class. It wraps both in a GET or POST task,
 * hands the task to ThreadPool and returns it so the caller can cancel it.
 */
package com.melnodex.duonews.http

import com.melnodex.duonews.task.ThreadPool

object HttpUtils {

    fun <T> doPost(baseUrl: String, map: Map<String, Any>?, postParm: Map<String, Any>, tClass: Class<T>, datalistener: IDataListener<T>): IHttpTask {
        val httpListener = JsonHttpListener(datalistener, tClass)
        val httpService = JsonHttpService()
        val task = HttpPostTask(baseUrl, map, postParm, httpService, httpListener)
        ThreadPool.instance.addTask(task)
        return task
    }

    fun <T> doGet(baseUrl: String, getParams: Map<String, Any>, tClass: Class<T>, datalistener: IDataListener<T>): IHttpTask {
        val httpListener = JsonHttpListener(datalistener, tClass)
        val httpService = JsonHttpService()
        val task = HttpGetTask(baseUrl, getParams, httpService, httpListener)
        ThreadPool.instance.addTask(task)
        return task
    }
}

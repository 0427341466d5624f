/*
 * Performs one blocking OkHttp request, GET or POST, from values stored by chained setters, and
 * reports the result to an IHttpListener. The setters must run first: url and callback are
 * lateinit, so calling doPost or doGet without them throws. Both methods build the query from
 * getParams and append it after "?", and doPost also form-encodes postParams into the body. The
 * callback runs on the thread that called doPost or doGet.
 */
package com.melnodex.duonews.http

import com.melnodex.duonews.utils.LogUtil
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.MediaType
import java.net.URLEncoder

class JsonHttpService : IHttpService {
    private val TAG = "JsonHttpService"
    private lateinit var callback: IHttpListener
    private var postParams: Map<String, Any>? = null
    private var getParams: Map<String, Any>? = null
    private lateinit var url: String
    /**
     * Each setter returns this so calls can be chained; a null map is kept and later encodes to an
     * empty string.
     */
    override fun setGetParams(getParams: Map<String, Any>?): IHttpService {
        this.getParams = getParams
        return this
    }

    override fun setHttpCallback(callback: IHttpListener): IHttpService {
        this.callback = callback
        return this
    }

    override fun setPostParams(postParams: Map<String, Any>?): IHttpService {
        this.postParams = postParams
        return this
    }

    override fun setUrl(url: String): IHttpService {
        this.url = url
        return this
    }

    override fun doPost() {
        val query = getParamsFromMap(getParams)
        LogUtil.d(TAG, "get params: $query")
        val body = getParamsFromMap(postParams)
        LogUtil.d(TAG, "post params: $body")
        val client = HttpClient.instance.defaultClient

        val postBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), body)
        val request = Request.Builder().url("$url?$query").post(postBody).build()

        val call = client.newCall(request)
        var result: String? = null
        try {
            // execute() blocks until the server answers; if it throws, response is never assigned
            // and control goes to the catch.
            val response = call.execute()
            // Only HTTP 200 with a body counts as success; any other code, an empty body or a thrown
            // exception falls through to onFail.
            if (response != null && response.code() == 200) {
                result = response.body()?.string()
                LogUtil.d(TAG, "do post success --- $result")
                if (result != null && result.isNotEmpty()) {
                    // If onSuccess throws, for example on Gson's parse error in JsonHttpListener,
                    // the catch below runs and onFail is called as well.
                    callback.onSuccess(result)
                    return
                }
            }
            response.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        LogUtil.d(TAG, "do post fail --- ")
        // Reached by every path that did not return after onSuccess.
        callback.onFail()
    }

    override fun doGet() {
        val query = getParamsFromMap(getParams)
        LogUtil.d(TAG, "get params: $query")
        val client = HttpClient.instance.defaultClient

        val request = Request.Builder().url("$url?$query").get().build()

        val call = client.newCall(request)
        var result: String? = null
        try {
            val response = call.execute()
            if (response != null && response.code() == 200) {
                result = response.body()?.string()
                LogUtil.d(TAG, "do get success --- $result")
                if (result != null && result.isNotEmpty()) {
                    callback.onSuccess(result)
                    return
                }
            }
            response.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        LogUtil.d(TAG, "do get fail --- ")
        callback.onFail()
    }

    /**
     * Joins entries as key=value pairs with "&" between them, using each value's toString(),
     * URL-encoded. For example, {a=1, b=x y} becomes "a=1&b=x+y". A null or empty map gives "".
     */
    private fun getParamsFromMap(params: Map<String, Any>?): String {
        if (params == null) {
            return ""
        }
        val urlStringBuilder = StringBuilder()
        // Keys are appended as they are; only values go through URLEncoder.
        params.entries.mapTo(ArrayList(params.size)) { (key, value) -> urlStringBuilder.append("&$key=${URLEncoder.encode("$value", "UTF-8")}") }
        //substring(1)去掉最前面的&
        val paramsString = urlStringBuilder.toString()
        return if (paramsString.isNotEmpty()) paramsString.substring(1) else paramsString
    }
}

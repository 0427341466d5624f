/*
 * Holds the access token used for requests. It reuses the token in shared preferences while that
 * token is younger than the deadline, and otherwise fetches a new one from the server. Calling
 * init makes that choice, and a successful fetch saves the token and its save time for the next
 * init. The getting flag makes getTokenFromNet return early while an earlier request is still
 * outstanding.
 */
package com.melnodex.duonews.city

import com.melnodex.duonews.bean.token.TokenResponse
import com.melnodex.duonews.http.HttpUtils
import com.melnodex.duonews.http.IDataListener
import com.melnodex.duonews.http.UrlParams
import com.melnodex.duonews.utils.LogUtil
import com.melnodex.duonews.utils.SharedPrefUtils

class TokenMgr private constructor() {

    companion object {
        val instance: TokenMgr by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { TokenMgr() }
    }

    private val TAG: String = "TokenMgr"

    // Token lifetime in seconds (90 days)
    private val DEADLINE = (3600 * 24 * 90).toLong()

    private val KEY_TOKEN_SAVE_TIME = "key_token_save_time"

    private val KEY_TOKEN = "key_token"

    private var getting = false

    var token: String = ""

    fun init() {
        val saveTokenTime = SharedPrefUtils.loadPrefLong(KEY_TOKEN_SAVE_TIME)
        // DEADLINE is in seconds and the save time is in milliseconds: 90 days is 7,776,000 s, so
        // the cached token is dropped once more than 7,776,000,000 ms have passed.
        if (System.currentTimeMillis() - saveTokenTime > DEADLINE * 1000) {
            getTokenFromNet()
            return
        }
        val cacheToken = SharedPrefUtils.loadPrefString(KEY_TOKEN)
        if (cacheToken.isNullOrEmpty()) {
            getTokenFromNet()
            return
        }
        token = cacheToken
        LogUtil.d(TAG, "init : get token from cache")
    }

    fun getTokenFromNet() {
        if (getting)
            return
        getting = true
        val requestUrl = UrlParams.BASE_URL + UrlParams.PATH_ACCESS_TOKEN
        HttpUtils.doPost(requestUrl, null, ParamsMgr.instance.commonParams, TokenResponse::class.java,
                object : IDataListener<TokenResponse> {
            override fun onSuccess(data: TokenResponse) {
                // A non-zero code or an empty token keeps the current token. The getting flag is
                // cleared in every callback, so a later call can retry.
                if (data.code == 0) {
                    if (data.data.token.isNotEmpty()) {
                        token = data.data.token
                        SharedPrefUtils.savePrefLong(KEY_TOKEN_SAVE_TIME, System.currentTimeMillis())
                        SharedPrefUtils.savePrefString(KEY_TOKEN, token)
                        LogUtil.d(TAG, "get token from network success")
                    }
                }
                getting = false
            }

            override fun onCancel() {
                getting = false
            }

            override fun onFail() {
                getting = false
                LogUtil.e(TAG, "get token from network fail !")
            }
        })
    }
}

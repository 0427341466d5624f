/*
 * Assembles request parameters in layers. init reads the device values into deviceParams once and
 * then starts TokenMgr. Each read of commonParams copies those values and adds a timestamp in
 * seconds, an 8-byte random nonce as hex, a SHA-1 signature over timestamp, nonce and uuid, and
 * the current network type. The list and search builders copy commonParams again and add the token
 * and their own keys. init has to run first, or the device keys are missing.
 */
package com.melnodex.duonews.city

import android.os.Build
import com.melnodex.duonews.App
import com.melnodex.duonews.utils.DeviceUtils
import com.melnodex.duonews.utils.HexUtils
import com.melnodex.duonews.utils.NetworkUtils
import com.melnodex.duonews.utils.SHA1
import java.security.SecureRandom

/**
 * Builds the parameters of every API request: the device's, read once by init, and a fresh
 * timestamp, nonce and signature per request.
 */
class ParamsMgr private constructor() {

    companion object {
        val instance: ParamsMgr by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ParamsMgr() }
    }

    private val deviceParams = HashMap<String, Any>()

    private val random = SecureRandom()

    fun init() {
        val context = App.instance
        val metrics = context.resources.displayMetrics
        deviceParams["uuid"] = DeviceUtils.getImsi(context)
        deviceParams["mac"] = DeviceUtils.getMac(context)
        deviceParams["carrier"] = DeviceUtils.getCarrier(context)
        deviceParams["ip"] = DeviceUtils.getHostIp()
        deviceParams["ua"] = DeviceUtils.getUserAgent()
        deviceParams["os"] = "Android"
        deviceParams["os_version"] = Build.VERSION.RELEASE
        deviceParams["device_model"] = Build.MODEL
        deviceParams["resolution"] = "${metrics.widthPixels}*${metrics.heightPixels}"
        TokenMgr.instance.init()
    }

    val commonParams: Map<String, Any>
        get() {
            // Works on a copy, so the per-request keys never land in deviceParams.
            val params = HashMap(deviceParams)
            val timestamp = System.currentTimeMillis() / 1000
            val nonceBytes = ByteArray(8)
            random.nextBytes(nonceBytes)
            val nonce = HexUtils.bytesToHexString(nonceBytes) ?: ""
            params["timestamp"] = timestamp
            params["nonce"] = nonce
            // The three values are joined with no separator, in this order, so changing the order
            // changes every signature.
            params["signature"] = SHA1.encode("$timestamp$nonce${params["uuid"]}")
            params["network"] = NetworkUtils.getNetworkType(App.instance).name
            return params
        }

    fun getNewsListParams(category: String): Map<String, Any> {
        val params = HashMap(commonParams)
        // The token is read on each call, so once TokenMgr replaces it, the next request sends the
        // new token.
        params["access_token"] = TokenMgr.instance.token
        params["category"] = category
        // Only the local category sends city, and it is read from CityMgr when the parameters are
        // built.
        if (CategoryHelper.instance.isLocalCategory(category)) {
            params["city"] = CityMgr.instance.currentCity
        }
        return params
    }

    fun getSearchParams(offset: Int, keyword: String, type: Int): Map<String, Any> {
        val params = HashMap(commonParams)
        params["access_token"] = TokenMgr.instance.token
        params["keyword"] = keyword
        params["offset"] = offset
        // type passes through unchanged as search_type, and offset as the paging offset.
        params["search_type"] = type
        return params
    }
}

/*
 * Reads the active network from ConnectivityManager and reports whether it is available, whether
 * it is connected Wi-Fi, and which generation it belongs to. Every query goes through
 * getNetworkInfo, which returns null when the service cast fails or no network is active. Each
 * caller maps that null to false or UNKNOW.
 */
package com.melnodex.duonews.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import com.melnodex.duonews.duoenum.NetworkType

object NetworkUtils {
    //是否有网络可用，包含WIFI和数据流量
    fun isNetworkAvailable(context: Context):Boolean{
        return getNetworkInfo(context)?.run {
            isAvailable
        }?: false
    }
    //获取网络连接信息
    fun getNetworkInfo(context: Context):NetworkInfo?{
        return (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.run {
            activeNetworkInfo
        }
    }

    fun getNetworkType(context: Context): NetworkType {
        val networkInfo = getNetworkInfo(context)
        // A network that exists but is not connected is treated the same as having no network.
        if (networkInfo == null || !networkInfo.isConnected) {
            return NetworkType.UNKNOW
        }
        val nType = networkInfo.type
        if (nType == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.WIFI
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            // Older 2G-class subtypes map to MOBILE, the HSPA, UMTS and EVDO families map to G3,
            // and LTE maps to G4. Unlisted subtypes fall back to a name match, so a subtype
            // reporting "WCDMA" still gives G3.
            when (networkInfo.subtype) {
                TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GPRS -> return NetworkType.MOBILE
                TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_EHRPD -> return NetworkType.G3
                TelephonyManager.NETWORK_TYPE_LTE ->
                    return NetworkType.G4
                else ->
                    return if (networkInfo.subtypeName == "TD-SCDMA" || networkInfo.subtypeName == "WCDMA" || networkInfo.subtypeName == "CDMA2000") {
                        NetworkType.G3
                    } else {
                        NetworkType.UNKNOW
                    }
            }
        }
        // Types other than Wi-Fi and mobile, such as Ethernet, end up here.
        return NetworkType.UNKNOW
    }

    //Wifi是否已连接
    fun isWifiConnecting(context: Context):Boolean{
        return getNetworkInfo(context)?.run {
            if(!isConnected){
                false
            }else{
                type == ConnectivityManager.TYPE_WIFI
            }
        }?:false
    }
}

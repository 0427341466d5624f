/*
 * Works out device identifiers (a MAC address, the IMSI and a carrier code derived from it, a
 * local IPv4 address and the HTTP user agent) and caches each one in a field of this singleton.
 * Each public getter computes its value only while the cached field is still empty, so a result
 * that fails or comes back empty is retried on the next call. The MAC lookup picks a strategy by
 * API level: WifiInfo, then sysfs files, then network interfaces. getCarrier depends on getImsi,
 * so it also fills the IMSI cache.
 */
package com.melnodex.duonews.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.LineNumberReader
import java.net.Inet6Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.util.Enumeration

/**
 * 设备信息工具类
 */
object DeviceUtils {

    private const val TAG = "DeviceUtils"

    /**
     * Cache fields start empty, and an empty value means "not resolved yet"; carrier instead
     * starts at "unknow", which getCarrier treats the same way.
     */
    private var mac: String = ""
    private var carrier: String = "unknow"
    private var imsi: String = ""
    private var ip: String = ""
    private var userAgent: String = ""

    /**
     * MAC地址
     */
    fun getMac(context: Context): String {
        // An empty resolveMac result is not stored as final, so every later call repeats the
        // lookup until one succeeds.
        if (mac == "") {
            mac = resolveMac(context)
        }
        return mac
    }

    private fun resolveMac(context: Context): String {
        var mac = ""
        //android 6.0之前
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mac = getMacFromWifiInfo(context)
        }
        //android 6.0 - android 7.0
        else if (Build.VERSION_CODES.M >= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // The first branch already took every level below M, so this branch is reached only
            // when SDK_INT equals M exactly.
            mac = getMacFromSysFile(context)
        }
        //android 7.0之后
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The address of the first non-loopback IPv4 interface is tried first; if that gives
            // an empty string, any interface with a hardware address is used.
            mac = getMacFromInetAddress()
            LogUtil.d(TAG, "getMacFromDevice1: $mac")
            if (mac == "") {
                mac = getMachineHardwareAddress()
                LogUtil.d(TAG, "getMacFromDevice2: $mac")
            }
        }
        return mac
    }

    /**
     * android 6.0之前（不含6.0）
     */
    @SuppressLint("HardwareIds")
    private fun getMacFromWifiInfo(context: Context): String {
        // applicationContext is used so the system service lookup does not depend on the caller's
        // Context.
        var wifiMan = context.applicationContext.getSystemService(
            Context.WIFI_SERVICE
        ) as WifiManager
        var wifiInfo = wifiMan.connectionInfo
        return wifiInfo.macAddress
    }

    /**
     * android 6.0 到 7.0
     */
    private fun getMacFromSysFile(context: Context): String {
        var mac = ""
        var strLine: String? = ""
        var runtime = Runtime.getRuntime()
        // Only the first line the subprocess prints is kept, trimmed of whitespace; the eth0 file
        // is read only when that line is missing or blank.
        var proc = runtime.exec("cat /sys/class/net/wlan0/address")
        var isr = InputStreamReader(proc.inputStream)
        var lnr = LineNumberReader(isr)
        while (null != strLine) {
            strLine = lnr.readLine()
            if (null != strLine) {
                mac = strLine.trim()
                break
            }
        }
        isr.close()
        lnr.close()
        if ("" == mac) {
            // Keeps the first 17 characters, six two-digit octets and five colons, which drops the
            // trailing newline the file ends with. Without the file, mac stays empty.
            try {
                mac = readFileAsString("/sys/class/net/eth0/address")
                    .toUpperCase().substring(0, 17)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return mac
    }

    @Throws(IOException::class)
    private fun readFileAsString(filePath: String): String {
        // FileNotFoundException or a read error propagates to the caller, which in
        // getMacFromSysFile is caught so mac stays empty.
        val fileReader = FileReader(filePath)
        val sb = StringBuilder()
        val buf = CharArray(1024)
        try {
            // read returns -1 at end of file, which ends the loop; the finally block closes the
            // reader even when a read throws.
            var readCount = fileReader.read(buf)
            while (readCount >= 0) {
                sb.append(buf, 0, readCount)
                readCount = fileReader.read(buf)
            }
        } finally {
            fileReader.close()
        }
        return sb.toString()
    }

    /**
     * android 7.0以后
     */
    private fun getMacFromInetAddress(): String {
        // Any exception, including a null interface or hardware address, is caught below and gives
        // "".
        var inetAddress = getLocalInetAddress() ?: return ""
        try {
            var ni = NetworkInterface.getByInetAddress(inetAddress)
            var macBytes = ni.hardwareAddress

            val macAddress = StringBuffer()
            for (i in 0..macBytes.size - 1) {
                if (i != 0) {
                    macAddress.append(":")
                }
                LogUtil.d(TAG, "" + macBytes[i])

                // Masking with 0xFF turns a signed byte into 0 to 255; for example byte -1 gives
                // 255, which becomes "ff". The output is lowercase, unlike bytesToMacString.
                var mac = Integer.toHexString(macBytes[i].toInt() and 0xFF)
                if (mac.length == 1) {
                    // A single hex digit is padded, so 0x0A gives "0a" and every octet is two
                    // characters.
                    mac = '0' + mac
                }
                macAddress.append(mac)
            }
            return macAddress.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.d(TAG, "getMacAddress error : " + e.message)
        }
        return ""
    }

    private fun getLocalInetAddress(): InetAddress? {
        var ip: InetAddress? = null
        //列举
        var en_netInterface = NetworkInterface.getNetworkInterfaces();
        // Interfaces are scanned in enumeration order, and the first one that yields a qualifying
        // address stops the outer loop.
        while (en_netInterface.hasMoreElements()) {//是否还有元素

            var ni = en_netInterface.nextElement()//得到下一个元素
            var en_ip = ni.inetAddresses //得到一个ip地址的列举
            while (en_ip.hasMoreElements()) {
                ip = en_ip.nextElement()
                // An address containing ':' is treated as IPv6 and skipped along with loopback. ip
                // is reset to null after each rejected address, so an interface with nothing
                // usable leaves ip null and the scan moves on.
                if (!ip.isLoopbackAddress && ip.hostAddress.indexOf(":") == -1)
                    break
                else
                    ip = null
            }

            if (ip != null) {
                break
            }
        }
        return ip
    }

    // 获取设备HardwareAddress地址
    private fun getMachineHardwareAddress(): String {
        // Returns "" when the platform reports no interfaces at all.
        val interfaces: Enumeration<NetworkInterface> = NetworkInterface.getNetworkInterfaces() ?: return ""
        var hardWareAddress: ByteArray? = null
        var iF: NetworkInterface? = null
        while (interfaces.hasMoreElements()) {
            iF = interfaces.nextElement()
            if (iF != null) {
                // Interfaces without a hardware address are skipped, and the first one whose
                // formatted address is non-empty wins.
                hardWareAddress = iF.hardwareAddress ?: continue
                var tempString = bytesToMacString(hardWareAddress)
                LogUtil.d(TAG, "getMachineHardwareAddress: $tempString")
                if(tempString != "" ){
                    return tempString
                }

            }
        }
        return ""
    }

    private fun bytesToMacString(bytes: ByteArray): String {
        // A zero-length address gives "", so the caller moves to the next interface.
        if (bytes.isEmpty()) {
            return ""
        }
        val buf = StringBuffer()
        bytes.asList().forEach{
            // %02X on a Byte formats negative values as unsigned, so 0xE8 prints "E8". For
            // example, bytes 00 16 E8 build "00:16:E8:".
            val b = String.format("%02X:", it)
            buf.append(b)
        }
        // Drops the trailing colon the loop leaves, turning "00:16:E8:" into "00:16:E8".
        if (buf.length > 0) {
            buf.deleteCharAt(buf.length - 1)
        }
        val str = buf.toString()
        LogUtil.d(TAG, "byteToString: $str")
        return str
    }


    @Throws(IOException::class)
    private fun getLocalMacAddressFromBusybox(): String {
        var result = ""
        result = callCmd("busybox ifconfig", "HWaddr")
        //对该行数据进行解析
        //例如：eth0      Link encap:Ethernet  HWaddr 00:16:E8:3E:DF:67
        if (result.isNotEmpty() && result.contains("HWaddr")) {
            val mac = result.substring(result.indexOf("HWaddr") + 6, result.length - 1)
            LogUtil.d(TAG, "getLocalMacAddressFromBusybox: $mac")
            result = mac
            return result
        }
        LogUtil.d(TAG, "getLocalMacAddressFromBusybox: $result")
        return result
    }

    @Throws(IOException::class)
    private fun callCmd(cmd: String, filter: String): String {
        var result = ""
        val proc = Runtime.getRuntime().exec(cmd)
        val `is` = InputStreamReader(proc.inputStream)
        val br = BufferedReader(`is`)
        var i = br.readLine()
        while (i != null) {
            if (i.contains(filter)) {
                break
            }
            result += i
            i = br.readLine()
        }

        LogUtil.d(TAG, "callCmd: $result")
        return result
    }

    /**
     * 获取运营商
     */
    fun getCarrier(context: Context): String {
        // A carrier already mapped to a known code stays cached, while "unknow" triggers a fresh
        // lookup on every call.
        if (carrier.isEmpty() || carrier == "unknow") {
            val imsi = getImsi(context)
            // Matching uses contains rather than a prefix check, so a code anywhere in the IMSI
            // counts. For example, an IMSI containing 46001 maps to "cucc", and one containing
            // none of the listed codes maps to "unknow".
            carrier = if (imsi.contains("46000") || imsi.contains("46002") || imsi.contains("46007") || imsi.contains("46008")) {
                "cmcc"
            } else if (imsi.contains("46001") || imsi.contains("46006") || imsi.contains("46009")) {
                "cucc"
            } else if (imsi.contains("46003") || imsi.contains("46005") || imsi.contains("46011")) {
                "ctcc"
            } else {
                "unknow"
            }
        }
        return carrier
    }

    /**
     * 获取IMSI
     * 注：需要READ_PHONE_STATE权限，同意才能够使用getSubscriberId()
     */
    @SuppressLint("HardwareIds")
    fun getImsi(context: Context): String {

        // An exception from the telephony call, such as a missing permission, is caught, so imsi
        // stays empty and the call is retried next time.
        if (imsi == "") {
            try {
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                imsi = tm.subscriberId
                LogUtil.d(TAG, "su : $imsi")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return imsi
    }

    /**
     * Host IP: 目标设备ipv4
     */
    fun getHostIp(): String {
        // Interfaces are walked in enumeration order. The break leaves only the inner loop over
        // one interface's addresses, and the outer forEach still visits the remaining interfaces.
        if (ip == "") {
            try {
                val nis = NetworkInterface.getNetworkInterfaces()
                nis.toList().forEach { ni ->
                    for (ia in ni.inetAddresses) {
                        if (ia is Inet6Address) {
                            // ignore, don't support ipv6 now
                        } else {
                            if (ia.hostAddress != "127.0.0.1") {
                                ip = ia.hostAddress
                                break
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.d(TAG, "get ip error : " + e.message)
            }
        }
        return ip
    }

    /**
     * 设备user agent
     */

    fun getUserAgent(): String {
        // The property value is copied character by character, so the cached user agent contains
        // only printable ASCII.
        if (userAgent == "") {
            userAgent = StringBuffer().let {
                val property = System.getProperty("http.agent")
                if (property.isNotEmpty()) {
                    property.forEach { c ->
                        if (c > '\u001f' && c < '\u007f') {
                            it.append(c)
                        } else {
                            it.append(String.format("\\u%04x", Integer(c.toInt())))
                        }
                    }
                }
                it.toString()
            }
            LogUtil.d(TAG, "getUserAgent : $userAgent")
        }
        return userAgent
    }
}

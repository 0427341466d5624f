/*
 * Converts hex strings to byte arrays and back; null or empty input gives null in both directions.
 */
package com.melnodex.duonews.utils

object HexUtils {

    fun hexStringToBytes(hexString: String?): ByteArray? {
        var hexString = hexString ?: return null
        if ("" == hexString) {
            return null
        }
        hexString = hexString.toUpperCase()
        // The input is uppercased first so both cases parse. An odd trailing character is dropped,
        // so "0aF" gives the single byte 0x0A.
        val length = hexString.length / 2
        val hexChars = hexString.toCharArray()
        val bytes = ByteArray(length)
        for (i in 0 until length) {
            val pos = i * 2
            bytes[i] = (charToByte(hexChars[pos]).toInt() shl 4 or charToByte(hexChars[pos + 1]).toInt()).toByte()
        }
        return bytes
    }

    private fun charToByte(c: Char): Byte {
        return "0123456789ABCDEF".indexOf(c).toByte()
    }

    fun bytesToHexString(src: ByteArray?): String? {
        val stringBuilder = StringBuilder("")
        if (src == null || src.isEmpty()) {
            return null
        }
        for (aSrc in src) {
            // Masking maps negative bytes into 0..255, and the padding keeps two lowercase digits
            // per byte, so -1 becomes "ff" and 5 becomes "05".
            val v = aSrc.toInt() and 0xFF
            val hv = Integer.toHexString(v)
            if (hv.length < 2) {
                stringBuilder.append(0)
            }
            stringBuilder.append(hv)
        }
        return stringBuilder.toString()
    }
}

/*
 * Returns the lowercase hex SHA-1 digest of the string's UTF-8 bytes.
 */
package com.melnodex.duonews.utils

import java.security.MessageDigest

object SHA1 {

    fun encode(input:String):String{
        val mSHA1 = MessageDigest.getInstance("SHA1")
        val sb = StringBuffer()
        val result = mSHA1.digest(input.toByteArray())
        for (b in result){
            val i = b.toInt() and 0xff
            // Adding 0x100 forces three hex digits, and dropping the first keeps two, so 0x0A
            // becomes "10a" and then "0a".
            var sh = Integer.toString(i + 0x100,16)
            sh = sh.substring(1)
            sb.append(sh)
        }

        return sb.toString()
    }
}

/*
 * Turns raw numbers into display strings for elapsed time, clip duration and play count.
 */
package com.melnodex.duonews.utils

object FormatUtils {

    fun getTimeInterval(time:Long):String{
        // Times are in seconds. A zero or future timestamp gives the just-now text, and gaps of a
        // day or more fall through to an empty string. For example, a diff of 7300 gives "2小时前".
        var diff = System.currentTimeMillis() / 1000
        if(diff < time || 0L == time ){
            return "刚刚"
        }

        diff -= time

        when{
            diff < 60 -> return "刚刚"
            diff < 60 * 60 -> return "${diff/60}分钟前"
            diff < 60 * 60 * 24 -> return "${diff/3600}小时前"
        }

        return ""

    }


    /**
     * An input of 3725 gives "1:02:05". Under an hour the hour part is left out, so 125 gives
     * "02:05".
     */
    fun getDuration(second: Int):String{
        val hour = second / 3600
        val secondsInHour = second % 3600
        val minute = secondsInHour / 60
        val seconds = secondsInHour % 60

        val sb = StringBuilder()
        if(hour != 0)sb.append(hour).append(":")
        if(minute < 10 )sb.append("0")
        sb.append(minute).append(":")
        if(seconds < 10) sb.append("0")
        sb.append(seconds)

        return sb.toString()
    }

    fun getWatchCount(count:Int):String{
        val n = count / 10000
        return if(n > 0){
            "$n 万次播放"
        }else {
            "$count 次播放"
        }

    }
}

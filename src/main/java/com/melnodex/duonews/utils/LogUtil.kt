/*
 * Wraps android.util.Log at three levels behind an isDebug check; because isDebug returns false,
 * no call writes anything.
 */
package com.melnodex.duonews.utils

import android.util.Log

object LogUtil {

    fun i(tag:String,msg:String){
        if(isDebug()){
            Log.i(tag,msg)
        }
    }

    fun d(tag:String,msg:String){
        if(isDebug()){
            Log.d(tag,msg)
        }
    }

    fun e(tag:String,msg:String){
        if(isDebug()){
            Log.e(tag,msg)
        }
    }

    fun isDebug():Boolean{
        return false
    }

}

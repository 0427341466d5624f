/*
 * Caches NewsBean objects as JSON files, one file per key under the news cache directory. Writing
 * and reading both run as tasks on the shared thread pool, so neither returns a result directly.
 * Reads deliver their result later through NewsCacheCallback on the main handler.
 */
package com.melnodex.duonews.city

import com.melnodex.duonews.App
import com.melnodex.duonews.bean.newsbean.NewsBean
import com.melnodex.duonews.task.ThreadPool
import com.melnodex.duonews.utils.FileUtils
import com.melnodex.duonews.utils.LogUtil
import com.google.gson.Gson

class NewsCacheMgr private constructor(){

    interface NewsCacheCallback {
        fun fail()

        fun success(value: NewsBean)
    }

    companion object {
        val instance: NewsCacheMgr = NewsCacheMgr()
    }

    private val TAG = NewsCacheMgr::class.java.simpleName

    private val CACHEPATH = CachePaths.getPath(CachePaths.CacheKey.newsCache)

    fun writeNewsCache(key: String, value: NewsBean) {
        ThreadPool.instance.addTask(Runnable {
            val filePath = getFilePath(key)
            LogUtil.d(TAG, "filePath: $filePath")
            // Serializes with a fresh Gson instance, and nothing is reported back to the caller.
            FileUtils.writeBytes(filePath, Gson().toJson(value).toByteArray())
        })
    }

    // Reads the cached news on a worker thread and reports the result on the main thread
    fun readNewsCache(key: String, callback: NewsCacheCallback) {
        ThreadPool.instance.addTask(Runnable {
            val filePath = getFilePath(key)
            val byteArray = FileUtils.readBytes(filePath)
            val mainHandler = App.mainHandler
            when {
                byteArray == null || byteArray.isEmpty() -> {
                    mainHandler.post({ callback.fail() })
                }
                else -> {
                    // A null bean from Gson is reported as fail.
                    Gson().fromJson(String(byteArray), NewsBean::class.java)?.let {
                        mainHandler.post({ callback.success(it) })
                    }?:
                        mainHandler.post({ callback.fail() })
                }
            }
        })
    }

    private fun getFilePath(key: String): String {
        // Only the key's hash code names the file, so keys with equal hashes share one file; for
        // example, "Aa" and "BB" both hash to 2112.
        return CACHEPATH + key.hashCode()
    }
}

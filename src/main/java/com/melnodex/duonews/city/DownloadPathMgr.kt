/*
 * Keeps a process-wide map from download ids to file paths. A path is stored once per id, then
 * handed back and forgotten by getPath, and contain can look it up by value.
 */
package com.melnodex.duonews.city

import android.support.v4.util.LongSparseArray

class DownloadPathMgr private constructor() {

    companion object {
        val instance: DownloadPathMgr by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DownloadPathMgr() }
    }

    private val pathArray: LongSparseArray<String> by lazy { LongSparseArray<String>() }

    fun insertPath(downloadId: Long, path: String) {
        // A non-empty path already stored for the id is never replaced.
        if (pathArray.get(downloadId, "") == "") {
            pathArray.put(downloadId, path)
        }
    }

    // Returns the stored path and forgets it; "" when nothing is stored for the id
    fun getPath(downloadId: Long): String {
        val path = pathArray.get(downloadId, "")
        if (path != "")
            pathArray.remove(downloadId)
        return path
    }

    fun contain(path: String): Boolean {
        (0 until pathArray.size()).forEach {
            if (path == pathArray.valueAt(it))
                return true
        }
        return false
    }
}

package com.melnodex.duonews.city

import com.melnodex.duonews.App

/**
 * Cache folders under the app's cache dir, one per key; each path ends in "/".
 */
object CachePaths {

    enum class CacheKey {
        newsCache
    }

    fun getPath(key: CacheKey): String = "${App.instance.cacheDir.absolutePath}/${key.name}/"
}
